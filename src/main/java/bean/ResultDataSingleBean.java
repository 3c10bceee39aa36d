/*
 * Generic response wrapper: a code, a message and one T.
 */
package bean;

/**
 * 后台返回的结果单条数据对象
 */
public class ResultDataSingleBean<T> {
    public int code;
    public String msg;
    public T data;
}
