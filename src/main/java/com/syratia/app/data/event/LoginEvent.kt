/*
 * Carries no data; ApiResponse posts it through EventBus for code 20001.
 */
package com.syratia.app.data.event

class LoginEvent
