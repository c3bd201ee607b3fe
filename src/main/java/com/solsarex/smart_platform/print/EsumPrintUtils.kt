/*
 * Builds receipt byte streams and sends them to a printer through a bound AIDL print service.
 * bindService must run first, because its connection callback is what stores the service proxy in
 * woyouService. Until that happens, every send is skipped by the ?. call. Each public print method
 * calls a private builder, which appends preset ESCUtil commands and text to a ByteHelper and
 * returns its bytes, or null on any exception. The caller copies those bytes into a list and hands
 * a sending task to ThreadPoolManager. The two column helpers at the end pad table rows to a fixed
 * width, counted in gb2312 bytes.
 */
package com.solsarex.smart_platform.print

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.entity.AllowanceDetailEntity
import com.solsarex.smart_platform.entity.AllowanceReceiveDetail
import com.solsarex.smart_platform.entity.Batch
import com.solsarex.smart_platform.entity.UserInfo
import com.solsarex.smart_platform.entity.VehicleDetail
import com.solsarex.smart_platform.utils.DateUtil

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import woyou.aidlservice.jiuiv5.ICallback
import woyou.aidlservice.jiuiv5.IWoyouService

/**
 * A Kotlin object is a single instance, so the service proxy and the command presets below are
 * shared by every caller in the process.
 */
object EsumPrintUtils {

    /**
     * Line width for zoom level 1 in the column helpers, counted in gb2312 bytes: an ASCII
     * character takes one byte and a Chinese character takes two. This value and the two below are
     * set only here, so they act as constants.
     */
    var MAX_LEN = 32
        private set
    var MAX_BIG_LEN = 24
        private set
    var MAX_MOST_LEN = 12
        private set
    var CHATSET = "gb2312"
        private set

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Each send
     * reads it when its task runs, so a print issued before binding completes is dropped without
     * notice.
     */
    private var woyouService: IWoyouService? = null

    /**
     * Command presets built once, when the object is initialized, and appended as-is. In every
     * receipt below, fontSize is the body text size and fontSize_large_17 is the size for titles,
     * plates and amounts.
     */
    val fontSize =  ESCUtil.fontSizeSetBig(1)
    val fontSize_multiple =  ESCUtil.fontSizeSetBig(9)
    val fontSize_large_17 =  ESCUtil.fontSizeSetBig(2)
    val fontSize_large_34 =  ESCUtil.fontSizeSetBig(3)
    /**
     * Alignment presets, appended just before the text they are meant for; the builders re-append
     * a size and an alignment before most blocks.
     */
    val center =  ESCUtil.alignCenter()
    val left =  ESCUtil.alignLeft()
    val right =  ESCUtil.alignRight()
    /**
     * Feed presets; every builder ends with two nextLine_2.
     */
    val nextLine =  ESCUtil.nextLine(1)
    val nextLine_2 =  ESCUtil.nextLine(2)
    val nextLine_7 =  ESCUtil.nextLine(7)
    val feedPaperCutAll =  ESCUtil.feedPaperCutAll()



    /**
     * 初始化服务
     */
    fun bindService(){
        // The intent is pinned with setPackage because Android only binds a service from another
        // app through an explicit intent.
        val intent =  Intent()
        intent.setPackage("woyou.aidlservice.jiuiv5")
        intent.action = "woyou.aidlservice.jiuiv5.IWoyouService"
        // Binding is asynchronous: this returns before connService receives the proxy.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        MyApplication.instance().bindService(intent, connService, Context.BIND_AUTO_CREATE)
    }

    /**
     * 绑定服务回调
     */
    private val connService = object : ServiceConnection {
        // Clearing the proxy turns every later send into a no-op until the service connects again.
        override fun onServiceDisconnected(name: ComponentName?) {
            woyouService = null
        }
        // asInterface wraps the raw binder so IWoyouService calls can be made on it.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            woyouService = IWoyouService.Stub.asInterface(service)
        }
    }

    /**
     * 打印回调
     */
    private val callback = object : ICallback.Stub() {

        // All four results are ignored, so a failed print is reported neither to the user nor to
        // the caller.
        override fun onRunResult(success: Boolean) {}
        override fun onReturnString(value: String) {}
        override fun onRaiseException(code: Int, msg: String) {}
        override fun onPrintResult(code: Int, msg: String?) {}
    }

    //=======================================================================================================================================打印数据=======START=====================

    /**
     * 打印出入场凭证
     *
     * detail 出入场编号 二维码等信息
     */
    fun printVehicleCode(detail: VehicleDetail?) {
        // The receipt is built on the calling thread. A null from printVehicleCode2 leaves data
        // empty, and the empty list is still sent.
        val data = ArrayList<Byte>()
        val dataFirst: ByteArray? = printVehicleCode2(detail)
        if (dataFirst != null) {
            data.addAll(dataFirst.toList())
        }
        // Only the send runs as a task; data is not changed after this point, so the task reads a
        // finished payload.
        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    // byte_output(data) turns the list back into the byte payload; a
                    // RemoteException from the service is only logged.
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) { e.printStackTrace() }
            }
        })
    }

    /**
     * 打印入场单
     *
     * detail 出入场编号 二维码等信息
     */
    fun printEnter(detail: AllowanceDetailEntity?) {
        // Same flow as printVehicleCode, with the payload built by printEnter2.
        val data = ArrayList<Byte>()
        val dataFirst: ByteArray? = printEnter2(detail)
        if (dataFirst != null) {
            data.addAll(dataFirst.toList())
        }
        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) { e.printStackTrace() }
            }
        })
    }

    /**
     * 打印补贴信息
     *
     * detail 出入场编号 二维码等信息
     */
    fun printAllowance(detail: AllowanceDetailEntity?, url: String?) {
        // Same flow as printVehicleCode; url is passed on to become the start of the QR content.
        val data = ArrayList<Byte>()
        val dataFirst: ByteArray? = printAllowance2(detail, url)
        if (dataFirst != null) {
            data.addAll(dataFirst.toList())
        }
        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) { e.printStackTrace() }
            }
        })
    }

    /**
     * 打印补贴订单信息
     *
     * detail 出入场编号 二维码等信息
     */
    private fun printAllowance2(detail: AllowanceDetailEntity?, url: String?): ByteArray?{

        // Layout order: optional visit-count banner, title, QR code, order number, vehicle block,
        // amount, remark, print time, feeds.
        return try {
            val dataFirst =  ByteHelper()

            // A visit count above 1, for example count "3", prints "3次进场" right-aligned above the
            // title. A count of 1 or less prints no banner.
            if (NumberUtils.toInt(detail?.count) > 1) {
                dataFirst.append(fontSize_large_17, right)
                dataFirst.append(detail?.count + "次进场")
                dataFirst.append(nextLine)
            }

            // Everything after the title needs detail. With a null detail the receipt is only the
            // title followed by the feeds from nextLine_2.
            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("采购补贴凭证")
            dataFirst.append(nextLine_2)

            dataFirst.append(fontSize, center)
            detail?.apply {
                dataFirst.append("【微信扫码领补贴】")
                dataFirst.append(nextLine)
                // The QR encodes url with qrCodeId appended directly; no separator is added here.
                dataFirst.append( ESCUtil.getPrintQRCode(url + qrCodeId, 8, 3))
                dataFirst.append(nextLine)
                dataFirst.append("补贴单号:$orderNo")
                dataFirst.append(nextLine)
                dataFirst.append("--------------------------------\n")
                dataFirst.append(fontSize_large_17, left)
                dataFirst.append( ESCUtil.boldOn())
                // An empty carNumber prints "其他车辆" and, in the two checks below, drops the weight
                // and entry-time lines; a non-empty one prints the plate in bold.
                dataFirst.append(if (carNumber.isNullOrEmpty()) "其他车辆" else carNumber)
                dataFirst.append( ESCUtil.boldOff())
                dataFirst.append(nextLine)
                dataFirst.append(fontSize, left)

                // 分车才有 车辆单独入场信息
                if (carNumber.isNullOrEmpty()) {
                    // 总计
                } else {
                    // 重量
                    dataFirst.append("补贴重量: $allowanceWeight KG")
                    dataFirst.append(nextLine)
                    dataFirst.append(fontSize, left)
                }

                // 进场时间
                if (!carNumber.isNullOrEmpty()) {
                    dataFirst.append("进场时间: $enterTime")
                    dataFirst.append(nextLine)
                    dataFirst.append(fontSize, left)
                }
                // 领取日期
                if (!receiveDateStart.isNullOrEmpty()) {
                    // Printed only when receiveDateStart is non-empty; receiveDateEnd follows the
                    // ~ as-is.
                    dataFirst.append("领取日期：$receiveDateStart~$receiveDateEnd")
                    dataFirst.append(nextLine)
                }
                // The amount label and the value take two separate lines, both large, bold and
                // right-aligned.
                dataFirst.append(fontSize_large_17, right)
                dataFirst.append( ESCUtil.boldOn())
                dataFirst.append("补贴金额: ")
                dataFirst.append(nextLine)
                dataFirst.append("$allowanceAmount 元")
                dataFirst.append( ESCUtil.boldOff())
                dataFirst.append(nextLine)
                dataFirst.append(fontSize, left)
                dataFirst.append("--------------------------------\n")
                // buyerEntranceRemark is printed as-is under the divider.
                dataFirst.append(buyerEntranceRemark)
                dataFirst.append(nextLine_2)
                dataFirst.append(fontSize, center)
                dataFirst.append("打印时间: ${TimeUtils.getNowString()}")
                dataFirst.append(nextLine_2)
                dataFirst.append(nextLine_2)
            }

            // Any exception while building is shown as a toast and returns null, and the public
            // caller then sends an empty payload.
            dataFirst.byte_output()

        } catch (e: Exception) {
            // This is the only builder that tells the user about a failure; every other builder
            // returns null silently.
            e.printStackTrace()
            ToastUtils.showShort("补贴凭证生成失败")
            null
        }
    }

    /**
     * 打印入场信息
     *
     * detail 出入场编号 二维码等信息
     */
    private fun printEnter2(detail: AllowanceDetailEntity?): ByteArray?{
        // Entry slip for an allowance order. The QR encodes orderNo itself, rather than a url plus
        // id as in printAllowance2.
        return try {
            val dataFirst =  ByteHelper()

            // Same visit-count banner rule as in printAllowance2.
            if (NumberUtils.toInt(detail?.count) > 1) {
                dataFirst.append(fontSize_large_17, right)
                dataFirst.append(detail?.count + "次进场")
                dataFirst.append(nextLine)
            }

            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("采购车辆进场凭证")
            dataFirst.append(nextLine_2)
            dataFirst.append(fontSize, center)
            detail?.apply {
                dataFirst.append( ESCUtil.getPrintQRCode(orderNo, 10, 3))
                dataFirst.append(nextLine)
                dataFirst.append("补贴单号:$orderNo")
                dataFirst.append(nextLine)
                dataFirst.append("--------------------------------\n")
                dataFirst.append(fontSize_large_17, left)
                dataFirst.append(carNumber)
                dataFirst.append(nextLine)
                dataFirst.append(fontSize, left)
                dataFirst.append("进场时间: $enterTime")
                dataFirst.append(nextLine)
                // An empty or null phone prints "-" after the label.
                dataFirst.append("采购商: ${if (phone.isNullOrEmpty()) "-" else phone}")
                dataFirst.append(nextLine)
                dataFirst.append("进场重量: $enterWeight KG")
                dataFirst.append(nextLine)
                dataFirst.append("登记人: $enterUser")

                dataFirst.append(nextLine_2)
                dataFirst.append(nextLine_2)

            }
            dataFirst.byte_output()
        } catch (e: Exception) {
            // Failure gives a silent null, and the caller then sends an empty list.
            null
        }
    }

    /**
     * 打印入场凭证信息
     *
     * detail 出入场编号 二维码等信息
     */
    private fun printVehicleCode2(detail: VehicleDetail?): ByteArray?{
        // Entry slip for a vehicle. The QR content comes from entryQrCode, while the number
        // printed under it comes from orderNo.
        return  try {

            val data =  ByteHelper()

            data.append(fontSize_large_17, center)
            data.append("车辆进场凭证")
            data.append(nextLine_2)
            data.append(fontSize, center)
            // Only this builder puts an extra line feed before the QR code.
            detail?.apply {
                data.append(nextLine)
                data.append( ESCUtil.getPrintQRCode(entryQrCode, 10, 3))
                data.append(nextLine)
                data.append("进场编号:$orderNo")
                data.append(nextLine)
                data.append("--------------------------------\n")
                data.append(fontSize_large_17, left)
                data.append(carNumber)
                data.append(nextLine)
                data.append(fontSize, left)
                data.append("进场时间: $enterTime")
                data.append(nextLine)
                data.append("车型: $carModel   登记人: $enterUser")
                data.append(nextLine_2)
                data.append(nextLine_2)
            }

            data.byte_output()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 打印缴费信息
     */
    fun printPay(carNumber: String?, amount: String?, datas: ArrayList<Batch>, list: List<VehicleDetail.PayInfo>?, lastList: ArrayList<VehicleDetail.PayInfo>?, listNums: ArrayList<String>?, isPrintAll: Boolean? = false,
                 enterTime:String?,carModel:String?,actualRegionName:String?,weight:String?=null) {
        // When isPrintAll is true, every batch is printed. lastList is reset to list, and listNums
        // is refilled with every batchNum in datas; printPay2 filters batches on listNums.
        val data = ArrayList<Byte>()

        // isPrintAll defaults to false and must not be passed as null; this check sits outside any
        // try.
        if(isPrintAll!!){
            // The list is cleared first and checked after. A null lastList ends the call with
            // nothing printed, while a non-null one is emptied and then refilled from list, which
            // must then be non-null.
            lastList?.clear()
            if (lastList == null) return
            lastList.addAll(list!!)
            // When listNums is null, the clear and the adds are skipped, and printPay2 then prints
            // no batch sections at all.
            listNums?.clear()
            datas.forEach {
                it.batchNum?.let { it1 -> listNums?.add(it1) }
            }
        }

        // When isPrintAll is false, the caller's own lastList and listNums decide what is printed,
        // and they are passed through unchanged.
        val dataFirst: ByteArray? = printPay2(carNumber, amount, datas, list, lastList, listNums,enterTime,carModel,actualRegionName,weight)
        if (dataFirst != null) {
            data.addAll(dataFirst.toList())
        }
        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 打印
     */
    private fun printPay2(carNumber: String?, amount: String?, datas: ArrayList<Batch>?, list: List<VehicleDetail.PayInfo>?, lastList: List<VehicleDetail.PayInfo>?, listNums: ArrayList<String>?,
                          enterTime:String?,carModel:String?,actualRegionName:String?,weight:String?=null) :ByteArray?{
        // Layout: header with plate and times, one right-aligned line per payment record, one
        // section per selected batch, then a footer with the print time.
        return try {

            val dataFirst =  ByteHelper()
            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("缴费小票")
            dataFirst.append(nextLine_2)
            dataFirst.append(fontSize_large_17, left)
            dataFirst.append(carNumber)
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)
            dataFirst.append("进场时间: $enterTime")
            dataFirst.append(nextLine)
            dataFirst.append("车型: ${carModel}   ")
            dataFirst.append(nextLine)
            dataFirst.append("到货区域: ${actualRegionName}   ")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)
            // The payment time is the moment of building, from DateUtil.getTime, the same source
            // as the footer's print time.
            dataFirst.append("缴费时间: ${DateUtil.getTime()}")
            dataFirst.append(nextLine)
            // The cashier name comes from the UserInfo stored under "sp_user_info". Any exception
            // while reading it makes the whole builder return null.
            dataFirst.append("收费员: ${SpUtils.get("sp_user_info", UserInfo::class.java).nickName}")
            dataFirst.append(nextLine)


            dataFirst.append(fontSize_large_17, right)
            // lastList, not list, is printed here: it equals list when isPrintAll is true, and is
            // the caller's selection otherwise. Example: accountName "现金" with actual 20 prints
            // "现金 20元".
            lastList?.let {
                it.forEach {
                    dataFirst.append(fontSize_large_17, right)
                    dataFirst.append("${it.accountName} ${it.actual}元")
                    dataFirst.append(nextLine)
                }
            }
            dataFirst.append(fontSize, left)

            // A batch is printed only when listNums contains its batchNum, and sections follow the
            // order of datas.
            datas?.forEachIndexed { index, it ->
                if (listNums != null) {
                    // Each section has a bold header line with region, property and merchant, a
                    // product table and a fee table ending in a subtotal.
                    if (listNums.contains(it.batchNum)) {
                        dataFirst.append("--------------------------------\n")
                        dataFirst.append( ESCUtil.boldOn())
                        multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf("${it.regionName} ${it.propertyName} ${it.merchant}", ""))
                        dataFirst.append( ESCUtil.boldOff())
                        dataFirst.append("--------------------------------\n")
                        dataFirst.append(fontSize, left)
                        dataFirst.append( ESCUtil.boldOn())
                        dataFirst.append("商品明细")
                        dataFirst.append( ESCUtil.boldOff())
                        dataFirst.append(nextLine)
                        dataFirst.append(nextLine)
                        dataFirst.append(fontSize, left)

                        // A non-empty weight switches the table to weight mode. Products print
                        // without the package column, and one bold total line in 吨 follows.
                        // Otherwise each row ends with packages followed by unit; for example, 5
                        // and 箱 give "5箱".
                        if (!weight.isNullOrEmpty()) {
                            it.productDetailVos?.forEach { product ->
                                multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                                    product.packTypeName, ""))
                            }
                            dataFirst.append(nextLine)

                            dataFirst.append(fontSize, right)
                            dataFirst.append( ESCUtil.boldOn())

                            dataFirst.append("总重量：${ weight}"+" 吨")
                            dataFirst.append( ESCUtil.boldOff())
                        } else {
                            it.productDetailVos?.forEach { product ->
                                multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                                    product.packTypeName, "${product.packages}${product.unit}"))
                            }
                        }
                        // The index is compared with datas.size, not with the number of selected
                        // batches. So the extra blank line is left out only when the last batch in
                        // datas is itself printed.
                        if (index < datas.size - 1) {
                            dataFirst.append(nextLine)
                        }
                        dataFirst.append(nextLine)

                        dataFirst.append(fontSize, left)
                        dataFirst.append( ESCUtil.boldOn())
                        dataFirst.append("费用明细")
                        dataFirst.append( ESCUtil.boldOff())
                        dataFirst.append(nextLine)
                        dataFirst.append(nextLine)
                        dataFirst.append(fontSize, left)
                        // Subtotal for this batch only, restarted at 0.0 for every section.
                        var amount = 0.0

                        // Entry tolls and other tolls are listed and summed alike. For example,
                        // amounts 10.5 and 3 add to 13.5 before formatting.
                        it.entryTollDtos?.forEach { toll ->
                            multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                            amount = NumberUtils.add(amount, toll.amount)
                            dataFirst.append(nextLine)
                        }
                        it.otherTolls?.forEach { toll ->
                            multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                            amount = NumberUtils.add(amount, toll.amount)
                            dataFirst.append(nextLine)
                        }
                        dataFirst.append(fontSize, right)
                        dataFirst.append( ESCUtil.boldOn())
                        // The subtotal is formatted by NumberUtils.toString with 2, and printed
                        // bold and right-aligned.
                        dataFirst.append("小计：${NumberUtils.toString(amount, 2)} 元")
                        dataFirst.append( ESCUtil.boldOff())
                        dataFirst.append(nextLine)
                        dataFirst.append(fontSize, left)

                    }
                }
            }
            // The footer is printed even when no batch section was selected.
            dataFirst.append("--------------------------------\n")
            dataFirst.append(fontSize, center)
            dataFirst.append("打印时间: ${DateUtil.getTime()}")
            dataFirst.append(nextLine_2)
            dataFirst.append(nextLine_2)
            dataFirst.byte_output()
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 打印缴费通知单
     *
     * detail 出入场编号 二维码等信息
     */
    fun printNotifyPay(detail: VehicleDetail, type: Int) {
        // Type 1 builds one notice covering all unpaid batches. Any other type builds one notice
        // per batch whose payState is not "1". Those notices are concatenated into one payload and
        // sent in a single call.
        val data = ArrayList<Byte>()

        // A null from printNotifyPay2All leaves the payload empty, but the empty payload is still
        // sent.
        if(type==1){
            val dataFirst: ByteArray? = printNotifyPay2All(detail)

            if (dataFirst != null) {
                data.addAll(dataFirst.toList())
            }


        }else{
            // A null batchVos sends an empty payload. A batch whose builder fails is left out,
            // while the others are still printed.
            detail.batchVos?.forEach {
                if("1" != it.payState){
                    val dataFirst: ByteArray? = printNotifyPay2ByBatch(detail,it)
                    if (dataFirst != null) {
                        data.addAll(dataFirst.toList())
                    }
                }
            }
        }

        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * 打印缴费通知单
     * 现场所有批次信息
     */
    private fun printNotifyPay2All(detail: VehicleDetail): ByteArray? {
        return try {

            // The amount starts as calculateCostVo's totalAmount. When payState is "2", it is
            // replaced by the sum of all tolls of batches whose payState is not "1". Example:
            // unpaid batches with tolls 10 and 5.5, plus a paid batch with 8, give 15.5 before
            // formatting.
            var amount=detail.calculateCostVo?.totalAmount
            if("2" == detail.payState){
                var am=0.0
                detail.batchVos?.forEach {
                    if("1" != it.payState) {
                        it.entryTollDtos?.forEach { toll ->
                            am = NumberUtils.add(am, toll.amount)
                        }
                        it.otherTolls?.forEach { toll ->
                            am = NumberUtils.add(am, toll.amount)
                        }
                    }
                }
                amount=NumberUtils.toString(am, 2)
            }

            val dataFirst =  ByteHelper()

            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("缴费通知单")
            dataFirst.append(nextLine_2)
            dataFirst.append(fontSize_large_17, left)
            dataFirst.append(detail.carNumber)
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)
            dataFirst.append("进场时间: ${detail.enterTime}")
            dataFirst.append(nextLine)
            dataFirst.append("车型:${detail.carModel}")
            dataFirst.append(nextLine)
            // arriveState "0" and "1" map to the two printed modes; any other value leaves the
            // mode text blank.
            var arriveS=""
            when(detail.arriveState){
                "0"->{arriveS="押车"}
                "1"->{arriveS=  "卸货"}
            }
            dataFirst.append("到货模式:${arriveS}")
            dataFirst.append(nextLine)
            dataFirst.append("登记人: ${detail.enterUser}")
            dataFirst.append(nextLine)
            dataFirst.append("审核人: ${detail.reviewUser}")
            dataFirst.append(nextLine)
            // The total is printed large and right-aligned before the batch sections, with no
            // currency suffix.
            dataFirst.append(fontSize_large_17, right)
            dataFirst.append("缴费金额: $amount")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)

            // Sections are printed only for batches whose payState is not "1". The layout matches
            // printPay2's sections, but the header leaves out regionName.
            detail.batchVos?.forEachIndexed { index,it ->
                if("1" != it.payState){
                    dataFirst.append("--------------------------------\n")
                    dataFirst.append( ESCUtil.boldOn())
                    multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf("${it.propertyName} ${it.merchant}", ""))
                    dataFirst.append( ESCUtil.boldOff())
                    dataFirst.append("--------------------------------\n")
                    dataFirst.append(fontSize, left)
                    dataFirst.append( ESCUtil.boldOn())
                    dataFirst.append("商品明细")
                    dataFirst.append( ESCUtil.boldOff())
                    dataFirst.append(nextLine)
                    dataFirst.append(nextLine)
                    dataFirst.append(fontSize, left)

                    // goodsType "2" selects weight mode, and detail.weight, the vehicle's figure,
                    // is printed in every batch section.
                    if ("2" == detail.goodsType) {
                        it.productDetailVos?.forEach { product ->
                            multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                                product.packTypeName, ""))
                        }
                        dataFirst.append(nextLine)

                        dataFirst.append(fontSize, right)
                        dataFirst.append( ESCUtil.boldOn())

                        dataFirst.append("总重量：${ detail.weight}"+" 吨")
                        dataFirst.append( ESCUtil.boldOff())
                    } else {
                        it.productDetailVos?.forEach { product ->
                            multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                                product.packTypeName, "${product.packages}${product.unit}"))
                        }
                    }
                    // The index is compared with the full batchVos size, so skipped paid batches
                    // still count toward the last-index check.
                    if (index < detail.batchVos?.size!! - 1) {
                        dataFirst.append(nextLine)
                    }
                    dataFirst.append(nextLine)

                    dataFirst.append(fontSize, left)
                    dataFirst.append( ESCUtil.boldOn())
                    dataFirst.append("费用明细")
                    dataFirst.append( ESCUtil.boldOff())
                    dataFirst.append(nextLine)
                    dataFirst.append(nextLine)
                    dataFirst.append(fontSize, left)
                    var amount = 0.0

                    it.entryTollDtos?.forEach { toll ->
                        multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                        amount = NumberUtils.add(amount, toll.amount)
                        dataFirst.append(nextLine)
                    }
                    it.otherTolls?.forEach { toll ->
                        multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                        amount = NumberUtils.add(amount, toll.amount)
                        dataFirst.append(nextLine)
                    }
                    dataFirst.append(fontSize, right)
                    dataFirst.append(ESCUtil.boldOn())
                    dataFirst.append("小计：${NumberUtils.toString(amount, 2)} 元")
                    dataFirst.append( ESCUtil.boldOff())
                    dataFirst.append(nextLine)
                    dataFirst.append(fontSize, left)
                }
            }
            dataFirst.append("--------------------------------\n")
            dataFirst.append("备注:1、缴纳进场推广费的车辆方可离场,如有疑问可致电市场服务电话:0000-12345678。")
            dataFirst.append(nextLine)
            dataFirst.append("2、如收费员未及时到现场进行收费，可扫描上方二维码自助缴费。")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, center)
            dataFirst.append("打印时间: ${DateUtil.getTime()}")
            dataFirst.append(nextLine_2)
            dataFirst.append(nextLine_2)
            dataFirst.byte_output()
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 打印缴费通知单
     * 指定单据打印
     */
    private fun printNotifyPay2ByBatch(detail: VehicleDetail,batch:Batch): ByteArray? {
        // Notice for a single batch, with the same header as printNotifyPay2All minus the
        // reviewer. The amount line comes from batch.amount, not from a sum.
        return try {

            val dataFirst =  ByteHelper()

            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("缴费通知单")
            dataFirst.append(nextLine_2)
            dataFirst.append(fontSize_large_17, left)
            dataFirst.append(detail.carNumber)
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)
            dataFirst.append("进场时间: ${detail.enterTime}")
            dataFirst.append(nextLine)
            dataFirst.append("车型:${detail.carModel}")
            dataFirst.append(nextLine)
            var arriveS=""
            when(detail.arriveState){
                "0"->{arriveS="押车"}
                "1"->{arriveS=  "卸货"}
            }
            dataFirst.append("到货模式:${arriveS}")
            dataFirst.append(nextLine)
            dataFirst.append("登记人:${detail.enterUser}")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize_large_17, right)
            // A null or empty batch.amount prints "0.0".
            dataFirst.append("缴费金额: ${if (batch.amount.isNullOrEmpty()) "0.0" else batch.amount}")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)

            dataFirst.append("--------------------------------\n")
            dataFirst.append( ESCUtil.boldOn())
            multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf("${batch.propertyName} ${batch.merchant}", ""))
            dataFirst.append( ESCUtil.boldOff())
            dataFirst.append("--------------------------------\n")
            dataFirst.append(fontSize, left)
            dataFirst.append( ESCUtil.boldOn())
            dataFirst.append("商品明细")
            dataFirst.append( ESCUtil.boldOff())
            dataFirst.append(nextLine)
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)

            // Same weight-mode rule as printNotifyPay2All, keyed on detail.goodsType and printing
            // detail.weight.
            if ("2" == detail.goodsType) {
                batch.productDetailVos?.forEach { product ->
                    multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                        product.packTypeName, ""))
                }
                dataFirst.append(nextLine)

                dataFirst.append(fontSize, right)
                dataFirst.append( ESCUtil.boldOn())

                dataFirst.append("总重量：${ detail.weight}"+" 吨")
                dataFirst.append( ESCUtil.boldOff())
            } else {
                batch.productDetailVos?.forEach { product ->
                    multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(product.productName, product.tName,
                        product.packTypeName, "${product.packages}${product.unit}"))
                }
            }
            // Always a single blank line here, since no other batch follows in this notice.
            dataFirst.append(nextLine)

            dataFirst.append(fontSize, left)
            dataFirst.append( ESCUtil.boldOn())
            dataFirst.append("费用明细")
            dataFirst.append( ESCUtil.boldOff())
            dataFirst.append(nextLine)
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)
            // The subtotal is summed from this batch's tolls, separately from batch.amount, so the
            // two printed figures come from different fields.
            var amount = 0.0

            batch.entryTollDtos?.forEach { toll ->
                multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                amount = NumberUtils.add(amount, toll.amount)
                dataFirst.append(nextLine)
            }
            batch.otherTolls?.forEach { toll ->
                multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(toll.tollTypeName, "${toll.amount}元"))
                amount = NumberUtils.add(amount, toll.amount)
                dataFirst.append(nextLine)
            }
            dataFirst.append(fontSize, right)
            dataFirst.append(ESCUtil.boldOn())
            dataFirst.append("小计：${NumberUtils.toString(amount, 2)} 元")
            dataFirst.append( ESCUtil.boldOff())
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, left)

            dataFirst.append("--------------------------------\n")
            dataFirst.append("备注:1、缴纳进场推广费的车辆方可离场,如有疑问可致电市场服务电话:0000-12345678。")
            dataFirst.append(nextLine)
            dataFirst.append("2、如收费员未及时到现场进行收费，可扫描上方二维码自助缴费。")
            dataFirst.append(nextLine)
            dataFirst.append(fontSize, center)
            dataFirst.append("打印时间: ${DateUtil.getTime()}")
            dataFirst.append(nextLine_2)
            dataFirst.append(nextLine_2)
            dataFirst.byte_output()
        } catch (e: Exception) {
            null
        }

    }

    /**
     * 打印补贴领款单
     */
    fun printAllowanceReceive(detail: AllowanceReceiveDetail?) {
        // Same flow as printVehicleCode, with the payload built by printAllowanceReceive2.
        val data = ArrayList<Byte>()
        val dataFirst: ByteArray? = printAllowanceReceive2(detail)
        if (dataFirst != null) {
            data.addAll(dataFirst.toList())
        }
        ThreadPoolManager.getInstance().executeTask(object : Runnable {
            override fun run() {
                try {
                    woyouService?.sendRAWData(ByteHelper().byte_output(data), callback)
                } catch (e: RemoteException) { e.printStackTrace() }
            }
        })
    }

    /**
     * 打印补贴领款单
     */
    private fun printAllowanceReceive2(detail: AllowanceReceiveDetail?): ByteArray?{
        // Layout: header fields, the paid and due amounts, account name, then one block per detail
        // row, then the print time.
        return try {

            val dataFirst =  ByteHelper()
            dataFirst.append(fontSize_large_17, center)
            dataFirst.append("补贴领款小票")
            dataFirst.append(nextLine_2)
            dataFirst.append(fontSize, left)
            // With a null detail, only the title and the footer are printed.
            detail?.apply {
                dataFirst.append("领款单号:$receiveNo")
                dataFirst.append(nextLine)
                dataFirst.append("领款时间:$createTime")
                dataFirst.append(nextLine)
                dataFirst.append("操作人: $operateName")
                dataFirst.append(nextLine)
                dataFirst.append(fontSize, left)
                dataFirst.append("备注: $remark")
                dataFirst.append(nextLine)
                // afterAmount is printed large as the received amount; amount follows in the body
                // size as the amount due.
                dataFirst.append(fontSize_large_17, right)
                dataFirst.append("领款金额: ${afterAmount}元")
                dataFirst.append(nextLine)
                dataFirst.append(fontSize, right)
                dataFirst.append("应领款金额: ${amount}元")
                dataFirst.append(nextLine)

                dataFirst.append(fontSize, right)
                dataFirst.append(" ${accountName}")
                dataFirst.append(nextLine)

                dataFirst.append(fontSize, left)
                dataFirst.append("--------------------------------\n")

                // Rows with type "1" are listed by plate, or "其他车辆" when it is empty; all other
                // types are listed by orderNo followed by "-券". Both use the two-column layout
                // with the allowance amount on the right.
                details?.forEach {
                    if(it.type=="1"){
                        multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf(if(it.carNumber.isNullOrEmpty()) "其他车辆" else it.carNumber, "${NumberUtils.toString(it.allowanceAmount,2)} 元"))
                        dataFirst.append("采购商:${it.name}")
                        dataFirst.append(nextLine)
                        // The weight line needs both a plate and a non-empty allowanceWeight.
                        if(!it.carNumber.isNullOrEmpty() && !it.allowanceWeight.isNullOrEmpty()){
                            dataFirst.append("补贴重量:${it.allowanceWeight} kg")
                            dataFirst.append(nextLine)
                        }
                        dataFirst.append( "--------------------------------\n")
                    }else{
                        // For example, orderNo "A1" with allowanceAmount 12.5 puts "A1-券" at the
                        // left edge and the formatted amount with " 元" at the right edge.
                        multipleColumnsLeftAndRight(dataFirst, 1, mutableListOf("${it.orderNo}-券", "${NumberUtils.toString(it.allowanceAmount,2)} 元"))
                        dataFirst.append("采购商:${it.name}")
                        dataFirst.append(nextLine)

                        dataFirst.append( "--------------------------------\n")
                    }

                }


            }
            dataFirst.append(fontSize, center)
            dataFirst.append("打印时间: ${DateUtil.getTime()}")
            dataFirst.append(nextLine_2)
            dataFirst.append(nextLine_2)
            dataFirst.byte_output()


        } catch (e: Exception) {
            null
        }
    }

    //=======================================================================================================================================打印数据=======END=====================

    //=======================================================================================================================================搜索类库函数====START=================

    /**
     * Prints the columns on one line, spread evenly over the line width of the zoom level;
     * two columns are laid out by calculateTwoColumns.
     *
     * @param zoomCommand 1: normal width, 2: big width, other: largest width
     * @param list column contents, at least two
     */
    @Throws(UnsupportedEncodingException::class)
    private fun multipleColumnsLeftAndRight(helper: ByteHelper, zoomCommand: Int, list: List<String?>) {
        // Left alignment is appended before the size check, so even a rejected list leaves that
        // command in the stream.
        helper.append(left)
        // With fewer than two columns, nothing else is printed, not even a line feed.
        if(list.size<2) return
        // Zoom 1 maps to 32 bytes, zoom 2 to 24, and any other value to 12.
        val columnLen: Int = when (zoomCommand) {
            1 -> MAX_LEN
            2 -> MAX_BIG_LEN
            else -> MAX_MOST_LEN
        }

        // Two columns go to calculateTwoColumns; both entries must be non-null there because of
        // the !! operators.
        if (list.size == 2) {
            calculateTwoColumns(helper, zoomCommand, list[0]!!, list[1]!!)
            return
        }

        //average width of each column
        var colletWidth = columnLen / list.size
        //printContent
        var count = 0
        // Each column except the last is padded with spaces up to colletWidth bytes. Bytes by
        // which a column runs over are added to count and taken off the padding before the last
        // column, which is placed at the end of its slot. Example at zoom 1 with four columns:
        // slots are 8 bytes, a 10-byte first column overflows by 2, and a 4-byte last column gets
        // 8-4-2 = 2 spaces.
        list.forEachIndexed({ index, column ->
            if (index != list.size - 1) {
                helper.append(column)
                // Width is measured in gb2312 bytes, so a three-character Chinese name counts as
                // 6; a null column counts as 0.
                val n2: Int = column?.toByteArray(Charset.forName("gb2312"))?.size ?: 0
                val spaceLen = colletWidth - n2
                if (spaceLen > 0) {
                    helper.append(ESCUtil.blankSpace(spaceLen))
                } else {
                    // spaceLen is zero or negative here, so subtracting it adds the overflow to
                    // count.
                    count -= spaceLen
                }
            } else {
                val length = column?.toByteArray(Charset.forName("gb2312"))?.size ?: 0
                // When this is zero or negative, no padding is added, and the row runs longer than
                // the line width.
                val spaceLen = colletWidth - length - count
                if (spaceLen > 0) {
                    helper.append(ESCUtil.blankSpace(spaceLen))
                }
                helper.append(column)
            }
        })

        // Each row ends with exactly one line feed.
        helper.append(nextLine)

    }

    /**
     * @param left text at the left edge
     * @param right text at the right edge; both get their own line when they don't fit on one
     */
    @Throws(UnsupportedEncodingException::class)
    private fun calculateTwoColumns(helper: ByteHelper, zoomCommand: Int, left: String, right: String) {
        // Same zoom-to-width mapping as multipleColumnsLeftAndRight.
        val columnLen: Int = when (zoomCommand) {
            1 -> MAX_LEN
            2 -> MAX_BIG_LEN
            else -> MAX_MOST_LEN
        }

        // The measurement includes the one space that separates the two texts.
        val s="$left $right"
        val n2: Int = s.toByteArray(Charset.forName("gb2312")).size
        // When the text is too wide, left and right each get their own line with no padding. With
        // an empty right text, this gives an extra empty line. Example: 34 bytes against 32.
        if(n2>columnLen){
            helper.append(left)
            helper.append(nextLine)
            helper.append(right)
            helper.append(nextLine)
        }else{
            // The padding fills the row to exactly columnLen bytes. Example at zoom 1: left "停车费"
            // (6 bytes) and right "5元" (3 bytes) measure 10, so 22 spaces follow the separator,
            // and 6+1+22+3 = 32.
            val n = columnLen - n2
            helper.append(left)
            // The separator counted in n2 is appended on its own, so n is 0 when the text fits
            // exactly and no extra padding is added.
            helper.append(ESCUtil.blankSpace(1))
            if (n > 0) {
                helper.append(ESCUtil.blankSpace(n))
            }
            helper.append(right)
            helper.append(nextLine)
        }


    }

    //=======================================================================================================================================搜索类库函数=====END=================
}
