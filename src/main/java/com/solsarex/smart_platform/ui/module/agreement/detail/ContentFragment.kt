/*
 * Shows one agreement's contract document and its attached files, and downloads and opens any of
 * them on request. The caller sets agreementDetailEnity before the view is created. onViewCreated
 * then fills the title and file list from it and wires the main download button. Both the main
 * button and each row's download action go through a storage permission request and then downLoad.
 * downLoad fetches an export record from AgreementService, resolves a target file under the app's
 * external Downloads folder, picks a MIME type and hands the transfer to DownloadUtil. When the
 * transfer finishes, the file is offered to other apps through a FileProvider URI.
 */
package com.solsarex.smart_platform.ui.module.agreement.detail

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.ui.view.LoadingDialog
import cn.solsarex.android.common.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ContractFile
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ContractFileAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.download.DownloadListener
import com.solsarex.smart_platform.utils.download.DownloadUtil
import java.io.File

class ContentFragment : BaseFragment() {

    /**
     * Must be assigned before onViewCreated runs, because initView reads it only once. When it is
     * null, the title and list stay empty and downLoad does nothing.
     */
    var agreementDetailEnity:AgreementDetailEnity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_agreement_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
    }

    fun initView() {
        if (agreementDetailEnity != null){
            // The title uses the same templateName_shopName_contractNo.docx pattern that downLoad
            // uses for the saved contract file, e.g. Lease_ShopA_C001.docx.
            requireView().findViewById<TextView>(R.id.tv_name).text = agreementDetailEnity!!.contractTemplateName+"_"+agreementDetailEnity!!.shopName+"_"+agreementDetailEnity!!.contractNo+".docx"
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
            recyclerView.layoutManager = LinearLayoutManager(context)
            // The adapter is built from the entity's file list, which must be non-null at this
            // point.
            val adapter = ContractFileAdapter(agreementDetailEnity!!.contractFile!!)
            requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
            adapter.addChildClickViewIds(R.id.tv_download)
            // Each row's download view passes that row's name and url with isContent false, so
            // that row's attachment is saved instead of the main contract.
            adapter.setOnItemChildClickListener {
                    adapter, view, position ->
                checkPermission(false,agreementDetailEnity?.contractFile!![position].fileName,agreementDetailEnity?.contractFile!![position].url)
            }
        }
    }

    fun initEvent() {
        // The main button downloads the contract document itself (isContent true), so no name or
        // url is passed.
        requireView().findViewById<RoundTextView>(R.id.tv_download).setOnClickListener { checkPermission(true) }
    }

    /**
     * Runs downLoad only when WRITE_EXTERNAL_STORAGE is granted. A denial ends the flow without
     * any feedback.
     */
    private fun checkPermission(isContent:Boolean,fileName:String? = null,url:String? = null) {
        RxPermissions(activity!!).run {
            request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe{
                if (it == true){
                    downLoad(isContent,fileName,url)
                }
            }

        }
    }

    fun downLoad(isContent:Boolean,fileName:String? = null,url: String? = null) {
        if (agreementDetailEnity != null){
            // The export request is made for both kinds of download. Its returned url is used only
            // for the contract document, while an attachment uses the url passed in.
            AgreementService.exportConTemplate(agreementDetailEnity!!.id!!)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ContractFile>(){
                    override fun onSucceed(t: ContractFile?) {
                        if (t != null){
                            var urlDownload = if (isContent)t.url else url
                            var name = fileName
                            if (!isContent){
                                // The extension is whatever follows the last dot of the url. For
                                // example, files/scan.pdf with fileName Receipt gives Receipt.pdf.
                                val arr = urlDownload!!.split(".")
                                val extension = arr[arr.size-1]
                                if (fileName != null){
                                    name = "$fileName.$extension"
                                    LogUtils.i("file:$name")
                                }
                            }
                            val appDir = activity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                            // For an attachment with no fileName, name stays null and the elvis
                            // return leaves onSucceed without downloading anything.
                            val file = if (isContent) File(appDir, agreementDetailEnity!!.contractTemplateName+"_"+agreementDetailEnity!!.shopName+"_"+agreementDetailEnity!!.contractNo+".docx") else File(appDir, name ?: return)
                            // Rejects any target that resolves outside appDir, such as a name like
                            // ../other.pdf, and shows a failure toast instead of writing the file.
                            if (!isInsideDir(appDir, file)) {
                                ToastUtils.show("下载失败")
                                return
                            }
                            // The Word document type is the default. An attachment whose extension
                            // matches none of the cases below keeps this type.
                            var type  = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                            // Pick the MIME type of an attachment from its file extension
                            if (!isContent){
                                name ?: return
                                if (name!!.endsWith(".jpg")){
                                    type = "image/jpeg"
                                }else if (name!!.endsWith(".jpeg")){
                                    type = "image/jpeg"
                                }else if (name!!.endsWith(".gif")){
                                    type = "image/gif"
                                }else if (name!!.endsWith(".pdf")){
                                    type = "application/pdf"
                                }else if (name!!.endsWith(".png")){
                                    type = "image/png"
                                }else if (name!!.endsWith(".webp")){
                                    type = "image/webp"
                                }
                            }


                            // The listener's callbacks share the dialog field: onStartDownload
                            // creates and shows it, and both finish and failure dismiss it.
                            DownloadUtil(object : DownloadListener{
                                override fun onStartDownload() {
                                    dialog = LoadingDialog().initDialog(context)
                                    dialog?.show()
                                }

                                override fun onProgress(progress: Int) {

                                }

                                override fun onFinishDownload() {
                                    dialog?.dismiss()
                                    if (file != null) {
                                        val intent = Intent(Intent.ACTION_VIEW)
                                        // The file is exposed through a content URI whose
                                        // authority is the package name plus .fileProvider. The
                                        // read-permission flag added below lets the viewing app
                                        // open that URI.
                                        val uri = FileProvider.getUriForFile(
                                            context!!,
                                            context!!.applicationContext.packageName.toString() + ".fileProvider",
                                            file
                                        )
                                        intent.setDataAndType(uri, type)
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        try {
                                            // When no installed app handles the MIME type, a toast
                                            // says so and the exception goes no further.
                                            startActivity(intent)
                                        } catch (e: ActivityNotFoundException) {
                                            activity?.runOnUiThread {
                                                ToastUtils.showShort("没有可打开此文件的应用")
                                            }
                                        }
                                    }
                                }

                                override fun onFail(errorInfo: String) {
                                    dialog?.dismiss()
                                    activity!!.runOnUiThread {
                                        ToastUtils.show("下载失败")
                                    }

                                }
                            }).download(urlDownload,file)

                        }
                    }

                    // Supplies the fragment's context to HttpObserver through this hook.
                    override fun showProgressDialog(): Context {
                        return context!!
                    }

                })
        }

    }

    var dialog : Dialog? = null

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved before the check. A
     * separator is appended to the base so that a sibling folder such as Downloads2 does not count
     * as inside Downloads. A null dir falls back to the canonical path of an empty File.
     */
    private fun isInsideDir(dir: File?, file: File): Boolean {
        val basePath = (dir ?: File("")).canonicalPath
        val targetPath = file.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }
}
