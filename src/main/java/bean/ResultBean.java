/*
 * A generic reply whose data is one untyped object, which callers must convert themselves.
 */
package bean;

/**
 * 后台返回的结果，data 为单个对象
 */
public class ResultBean {
    public int code;
    public String msg;
    public Object data;
}
