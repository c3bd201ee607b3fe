/*
 * Declares an empty subclass of JPush's JCommonService that adds no behaviour of its own.
 */
package com.solsarex.smart_platform.push

import cn.jpush.android.service.JCommonService

class MyPushService: JCommonService()
