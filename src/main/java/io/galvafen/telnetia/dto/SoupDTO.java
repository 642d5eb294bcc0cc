/*
 * result bundles Soup lists grouped under string keys, a list of TemplateBg and an update_time
 * number, all as public fields.
 */
package io.galvafen.telnetia.dto;

import io.galvafen.telnetia.entity.Soup;
import io.galvafen.telnetia.entity.TemplateBg;

import java.util.List;
import java.util.Map;

/**
 * Soup DTO
 */
public class SoupDTO extends BaseDTO {

    public Result result;

    public class Result {
        public Map<String, List<Soup>> soup_list;
        public List<TemplateBg> bg_template_list;
        public long update_time;
    }

}
