package io.galvafen.telnetia.dto;

/**
 * Response wrapper of a share request: result holds what the share dialog shows.
 */
public class ShareWorkDTO extends BaseDTO {

    private ShareResult result;

    public ShareResult getResult() {
        return result;
    }

    /**
     * Static, because it is also parsed on its own (the invite page hands it over as JSON).
     */
    public static class ShareResult {
        private String title;
        private String content;
        private String url;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
