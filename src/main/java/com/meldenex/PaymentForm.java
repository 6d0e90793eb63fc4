/*
 * Exposes card payment details through getters; the expiry month and year come back as boxed
 * Integers.
 */
package com.meldenex;

public interface PaymentForm {
    String getCardNumber();
    String getCurrency();
    String getCvc();
    Integer getExpMonth();
    Integer getExpYear();
}
