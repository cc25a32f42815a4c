/*
 * Shared constants for list changes: add, edit and delete operation codes, intent extra keys, and
 * a result code.
 */
package cn.bratania.sports.plank.common;

public final class ListModify {
	public static final int Add = 1;
	public static final int Edit = 2;
	public static final int Delete = 3;

	public static final String TYPE = "TYPE";
	public static final String DATA = "DATA";
	public static final String ID = "ID";

	public static final int RESULT_EDIT_LIST = 11;
}
