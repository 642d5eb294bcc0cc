package io.galvafen.telnetia.entity;

import io.galvafen.telnetia.dto.BaseDTO;

/**
 * Reply of the unread check: result is the number of unread messages.
 */
public class UnReadCheckBean extends BaseDTO {

    private int result;

    public int getResult() {
        return result;
    }
}
