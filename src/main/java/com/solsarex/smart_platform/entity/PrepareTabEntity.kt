package com.solsarex.smart_platform.entity

/**
 * A tab of the stock-up (备货) screen, as UserService.getPrepareTab answers; no caller reads its
 * fields yet.
 */
class PrepareTabEntity
