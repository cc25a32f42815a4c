/*
 * Declares an empty type with no fields or methods.
 */
package cn.bratania.sports.plank.model;

public class ConfigInfo {
}
