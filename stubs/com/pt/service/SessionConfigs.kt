package com.pt.service

/**
 * Stand-in for the chat SDK wrapper's session options, as the page sends them in SobotArgs.
 */
class SessionConfigs
