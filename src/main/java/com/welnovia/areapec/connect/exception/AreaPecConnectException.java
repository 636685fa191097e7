package com.welnovia.areapec.connect.exception;

/**
 * Checked exception, so callers must catch or declare it. It carries only a message and a cause.
 */
public class AreaPecConnectException extends Exception {

	/**
	 * Fixed so serialized instances stay readable until this number changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Default {@link Exception} subclass constructor.
	 */
	public AreaPecConnectException() {
		// Do nothing
	}

	/**
	 * {@link Exception} subclass constructor with <tt>message</tt> parameter.
	 * 
	 * @param message
	 *            exception message.
	 */
	public AreaPecConnectException(String message) {
		super(message);
	}

	/**
	 * {@link Exception} subclass constructor with <tt>cause</tt> parameter.
	 * 
	 * @param cause
	 *            cause class.
	 */
	public AreaPecConnectException(Throwable cause) {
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
	public AreaPecConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
