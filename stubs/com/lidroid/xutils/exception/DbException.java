// Replacement for xUtils: the checked exception of every DbUtils call.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
