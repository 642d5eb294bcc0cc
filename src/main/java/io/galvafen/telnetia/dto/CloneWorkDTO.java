/*
 * result holds account_id and work_id as public string fields.
 */
package io.galvafen.telnetia.dto;

/**
 * Clone Work DTO
 */
public class CloneWorkDTO {

    public Result result;

    public class Result {

        public String account_id;
        public String work_id;

    }

}
