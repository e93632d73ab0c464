package com.telvozo.pos.panels;

/**
 * The payments of a period.
 */
public class PaymentsModel {
}
