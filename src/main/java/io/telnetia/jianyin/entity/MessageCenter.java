package io.telnetia.jianyin.entity;

/**
 * One message of the message centre. type 0 messages open param.android.url, as param_type says:
 * 0 a web page, 1 a works page, 2 a shop page. is_read 0 is unread.
 */
public class MessageCenter {
    private int message_data_id;
    private int type;
    private int param_type;
    private Param param;
    private String image_url;
    private String add_time_str;
    private String content;
    private int is_read;
    private String title;

    public int getMessage_data_id() {
        return message_data_id;
    }

    public int getType() {
        return type;
    }

    public int getParam_type() {
        return param_type;
    }

    public Param getParam() {
        return param;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getAdd_time_str() {
        return add_time_str;
    }

    public String getContent() {
        return content;
    }

    public int getIs_read() {
        return is_read;
    }

    public String getTitle() {
        return title;
    }

    public static class Param {
        private Android android;

        public Android getAndroid() {
            return android;
        }
    }

    public static class Android {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
