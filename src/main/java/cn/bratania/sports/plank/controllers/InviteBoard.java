package cn.bratania.sports.plank.controllers;

/**
 * Has no fields or methods; it holds no state.
 */
public class InviteBoard {
}
