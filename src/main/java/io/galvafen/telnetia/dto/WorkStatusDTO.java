/*
 * Holds a work review result: a BaseDTO whose one added field, result, wraps the work's id, two
 * state strings and a nested WorkMissInfo with two counts and a list of strings. Result and
 * WorkMissInfo are non-static inner classes, so each instance belongs to an enclosing instance,
 * and building one by hand needs that outer object, as in dto.new Result(). Printing the DTO
 * prints the nested Result and, through it, its WorkMissInfo.
 */
package io.galvafen.telnetia.dto;

import java.util.List;

/**
 * <p/>
 * 作品审查结果
 * <p/>
 */
public class WorkStatusDTO extends BaseDTO {
    /**
     * result is public and also has a getter and setter, so callers may use either. It stays null
     * until assigned, and toString then prints result=null.
     */
    public Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "WorkStatusDTO{" +
                "result=" + result +
                '}';
    }

    public class Result {
        /**
         * These fields carry no serialization annotations, so a name-based mapper binds them by
         * their exact snake_case names; renaming a field changes the key it reads.
         */
        public String work_data_state;
        public String work_id;
        public String work_state;
        public WorkMissInfo work_miss_info;

        public String getWork_data_state() {
            return work_data_state;
        }

        public void setWork_data_state(String work_data_state) {
            this.work_data_state = work_data_state;
        }

        public String getWork_id() {
            return work_id;
        }

        public void setWork_id(String work_id) {
            this.work_id = work_id;
        }

        public WorkMissInfo getWork_miss_info() {
            return work_miss_info;
        }

        public void setWork_miss_info(WorkMissInfo work_miss_info) {
            this.work_miss_info = work_miss_info;
        }

        public String getWork_state() {
            return work_state;
        }

        public void setWork_state(String work_state) {
            this.work_state = work_state;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "work_data_state='" + work_data_state + '\'' +
                    ", work_id='" + work_id + '\'' +
                    ", work_state='" + work_state + '\'' +
                    ", work_miss_info=" + work_miss_info +
                    '}';
        }

        /**
         * WorkMissInfo has no accessors, so its fields are read and written directly. The two ints
         * read 0 when unset, and the list stays null.
         */
        public class WorkMissInfo {
            public int miss_count;
            public int pic_count;
            public List<String> picid_miss;

            @Override
            public String toString() {
                return "WorkMissInfo{" +
                        "picid_miss=" + picid_miss +
                        ", miss_count=" + miss_count +
                        ", pic_count=" + pic_count +
                        '}';
            }
        }
    }
}
