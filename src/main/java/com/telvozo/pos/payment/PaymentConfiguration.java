package com.telvozo.pos.payment;

/**
 * The settings of a payment kind, by name.
 */
public interface PaymentConfiguration {
}
