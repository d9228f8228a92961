package com.pt.service

/**
 * Stand-in for the chat SDK wrapper's visitor fields, as the page sends them in SobotArgs.
 */
class BasicFields
