package com.welnovia.areapec.connect.exception;

/**
 * Checked exception with only a message and a cause, separate from AreaPecConnectException so
 * callers can handle the two apart.
 */
public class AreaPecRedirectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Default {@link Exception} subclass constructor.
	 */
	public AreaPecRedirectionException() {
		// Do nothing
	}

	/**
	 * {@link Exception} subclass constructor with <tt>message</tt> parameter.
	 * 
	 * @param message
	 *            exception message.
	 */
	public AreaPecRedirectionException(String message) {
		super(message);
	}

	/**
	 * {@link Exception} subclass constructor with <tt>cause</tt> parameter.
	 * 
	 * @param cause
	 *            cause class.
	 */
	public AreaPecRedirectionException(Throwable cause) {
		super(cause);
	}

	/**
	 * {@link Exception} subclass constructor with <tt>message</tt> and
	 * <tt>cause</tt> parameter.
	 * 
	 * @param message
	 *            exception message.
	 * @param cause
	 *            cause class.
	 */
	public AreaPecRedirectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
