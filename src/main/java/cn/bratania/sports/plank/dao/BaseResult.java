/*
 * Base type that Gson fills for forum responses; subclasses map the message field.
 */
package cn.bratania.sports.plank.dao;

/**
 * 论坛接口的返回: {"state":"success"|"fail","message":...}
 */
public class BaseResult {
    public String state;
}
