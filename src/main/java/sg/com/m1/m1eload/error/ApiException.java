/*
 * Carries an error code and a data object that callbacks pass as errorObj. The class has no
 * getters for them.
 */
package sg.com.m1.m1eload.error;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private int code = 0;
    private Object data = null;

    public ApiException(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
