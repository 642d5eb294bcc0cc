/*
 * result carries a work_id and an AccountInfo holding an id and a token, all as public fields.
 */
package io.galvafen.telnetia.dto;

/**
 * New Work DTO
 */
public class WorkDTO extends BaseDTO {


    public Result result;

    public class Result {

        public String work_id;
        public AccountInfo account_info;

	}
    public class AccountInfo{
        public String id;
        public String token;
    }
}
