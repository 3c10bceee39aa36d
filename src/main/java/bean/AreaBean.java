/*
 * Describes one province, city or district choice by id and title. AreaResult wraps a whole reply
 * from the area service. None of the fields have setters, so nothing in this class assigns them.
 */
package bean;

import java.util.List;

/**
 * 省市区选择的一项
 */
public class AreaBean {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 地区接口的返回，code 为 1 表示成功
     */
    public static class AreaResult {
        private int code;
        private String message;
        /**
         * The only public field in the reply; read it after getCode has shown success.
         */
        public List<AreaBean> data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
