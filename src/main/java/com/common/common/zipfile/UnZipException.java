/*
 * A checked exception that carries only a message and no cause.
 */
package com.common.common.zipfile;

public class UnZipException extends Exception {
    public UnZipException(String message) {
        super(message);
    }
}
