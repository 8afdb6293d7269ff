/*
 * Checked exception for entity validation. The int constructor builds its message through
 * ErrorCode; for example, 11 gives "[error code : 11] " followed by the error11.string property.
 */
package com.fendetra.util;

import com.fendetra.tax.ErrorCode;

public class ETaxException extends Exception{
	
	private static final long serialVersionUID = 8638951140855382247L;

	
	public ETaxException() {
        super();
    }
	 
    public ETaxException(String message) {
       super(message);
    }
    
    public ETaxException(int errCode) {
    	super(ErrorCode.getErrorString(errCode));
    }
    
}
