/*
 * Immutable error wrapper carrying one tip string for OnTaskListener.error.
 */
package cn.bratania.sports.plank.dao;

public class ResultError {
    private String tip;

    public ResultError(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
