/*
 * result carries the version string, content, download value and the has_update and force_update
 * flags.
 */
package io.galvafen.telnetia.dto;

public class VersionDTO extends BaseDTO {

    public Result result;

    public class Result {
        public String version;
        public String content;
        public String download;
        public boolean has_update;
        public boolean force_update;
    }

}
