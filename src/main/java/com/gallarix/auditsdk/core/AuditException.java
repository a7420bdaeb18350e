/*
 * Unchecked exception for audit SDK failures, so callers need not declare it; the constructors
 * mirror RuntimeException's.
 */
package com.gallarix.auditsdk.core;

public class AuditException extends RuntimeException {

    private static final long serialVersionUID = 3716597449976540373L;

    public AuditException(){
        super();
    }

    public AuditException(String message){
        super(message);
    }

    public AuditException(String message, Throwable cause){
        super(message, cause);
    }
}
