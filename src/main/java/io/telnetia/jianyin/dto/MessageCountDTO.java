/*
 * Holds the message-count response the client decodes: a numeric code, a description text and a
 * nested object carrying the count. Fields are set through plain getters and setters, and toString
 * prints all three for logging.
 */
package io.telnetia.jianyin.dto;

public class MessageCountDTO {
    private int code;
    private String description;

    private NewMessageCount data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NewMessageCount getData() {
        return data;
    }

    public void setData(NewMessageCount data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "MessageCenterDTO{" +
                "code=" + code +
                ",description=" + description +
                ",data=" + (data) +
                '}';
    }

    /**
     * This is a non-static inner class, so each instance is tied to an outer DTO. The count is
     * kept as a String, which means callers must convert it before doing arithmetic.
     */
    public class  NewMessageCount{
        public String new_message_count;

        public String getNew_message_count() {
            return new_message_count;
        }

        public void setNew_message_count(String new_message_count) {
            this.new_message_count = new_message_count;
        }
    }

}
