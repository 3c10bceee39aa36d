/*
 * Carries only a status, and isValid treats code 0 as the only success value.
 */
package bean;

/**
 * 单项数据返回JAVA类
 */
public class DataResult {
    /**
     * 错误码
     */
    public int code;
    /**
     * 错误信息
     */
    public String msg;

    public boolean isValid() {
        return code == 0;
    }
}
