/*
 * Mutable 2D float coordinate with public fields, set together through set or the two-argument
 * constructor.
 */
package cn.bratania.graphics.base;

/**
 * 坐标点，x/y 直接读写。
 */
public class Point {

    public float x, y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
