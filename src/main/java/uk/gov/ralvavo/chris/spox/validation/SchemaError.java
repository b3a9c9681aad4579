/*
 * Holds the line, column and message of one schema validation error; values are set once in the
 * constructor and have no setters.
 */
package uk.gov.ralvavo.chris.spox.validation;

public class SchemaError {

	private int line = 0;
	private int column = 0;
	private String errorMessage = null;

	public SchemaError(int line, int column, String errorMessage) {
		this.line = line;
		this.column = column;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return the column
	 */
	public int getColumn() {
		return column;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the line
	 */
	public int getLine() {
		return line;
	}
	
	@Override
	public String toString(){
		return "line:"+getLine()+" column:"+getColumn()+" error message:"+getErrorMessage();
	}

}
