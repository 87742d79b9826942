package com.telvozo.controllers;

/**
 * The payment popup: its logic is shared by the tablet's PaymentTablettoController.
 */
public class popUpPaymentController {
}
