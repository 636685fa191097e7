package com.welnovia.areapec.connect.exception;

/**
 * Checked exception, so callers such as the servlet must catch or declare it.
 */
public class XmlException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * {@link Exception} subclass constructor with <tt>message</tt> and
	 * <tt>cause</tt> parameter.
	 * 
	 * @param message
	 *            exception message.
	 * @param cause
	 *            cause class.
	 */
	public XmlException(String message, Throwable cause) {
		super(message, cause);
	}
}
