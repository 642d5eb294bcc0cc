package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.MessageBean;

import java.util.List;

/**
 * Response wrapper whose result holds a list of messages.
 */
public class MsgDTO extends BaseDTO {

    private List<MessageBean> result;

    public List<MessageBean> getResult() {
        return result;
    }
}
