package com.telvozo.pos.config;

/**
 * The caisse view (its screen is written by the caisse's issue); the stock view names it for its logger.
 */
public class JCaissePanel {
}
