/*
 * This fragment, hosted by AddAgreementActivity, edits the content part of an agreement: choosing
 * a contract template, showing the generated document name, and keeping a list of uploaded image
 * attachments. On view creation it reads the activity's agreementDetail and makes that object's
 * contractFile point at listPic, so attachment edits made here reach the activity's detail.
 * Attachments are added in a chain: a permission request, a mode dialog, PictureSelector returning
 * through onActivityResult with request code 188, then an upload through CommonService that
 * appends a ContractFile. Tapping an attachment name runs another chain: a storage permission
 * check, a download into the app's external downloads directory, and opening the file with an
 * ACTION_VIEW intent through FileProvider. The template picker only has choices after getType has
 * succeeded.
 */
package com.solsarex.smart_platform.ui.module.agreement.add

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.common.ui.view.LoadingDialog
import cn.solsarex.android.common.util.ToastUtils

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.PictureFileUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.solsarex.smart_platform.MyApplication
import com.solsarex.smart_platform.R
import com.solsarex.smart_platform.entity.AgreementDetailEnity
import com.solsarex.smart_platform.entity.ContractFile
import com.solsarex.smart_platform.entity.ContractTypeEntity
import com.solsarex.smart_platform.service.AgreementService
import com.solsarex.smart_platform.service.CommonService
import com.solsarex.smart_platform.ui.view.dialog.BottomSelectDialog
import com.solsarex.smart_platform.ui.view.dialog.SelectPicModeDialog
import com.solsarex.smart_platform.ui.view.roundview.RoundRelativeLayout
import com.solsarex.smart_platform.ui.view.roundview.RoundTextView
import com.solsarex.smart_platform.ui.widget.ContractFileAdapter
import com.solsarex.smart_platform.utils.HttpObserver
import com.solsarex.smart_platform.utils.ImageFileCompressEngine
import com.solsarex.smart_platform.utils.MeSandboxFileEngine
import com.solsarex.smart_platform.utils.download.DownloadListener
import com.solsarex.smart_platform.utils.download.DownloadUtil
import com.solsarex.smart_platform.utils.engine.GlideEngine

import io.reactivex.functions.Consumer

import java.io.File

class AddContentFragment : BaseFragment() {
    /**
     * Holds this fragment so PictureSelector.create can be given it from inside nested listener
     * objects; it is set in onViewCreated.
     */
    var fragment: Fragment? = null
    /**
     * Filled by getType; its order defines the index that the template picker reports back.
     */
    var listType: ArrayList<ContractTypeEntity> = ArrayList()
    /**
     * Backing list of the adapter. Once a detail exists, it is the same object as
     * agreementDetailEnity.contractFile.
     */
    var listPic: ArrayList<ContractFile> = ArrayList()
    var agreementDetailEnity: AgreementDetailEnity? = null

    /**
     * The adapter keeps this listPic reference, so mutating listPic and notifying refreshes the
     * view; assigning a new list to listPic would not.
     */
    var adapter:ContractFileAdapter = ContractFileAdapter(listPic)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_add_agreement_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragment = this
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        val fatherAct = activity as AddAgreementActivity
        agreementDetailEnity = fatherAct.agreementDetail
        // initEvent looks views up through the fragment's view property, which is only set after
        // onCreateView returns, so it has to be called here.
        initEvent()
        getType()
        adapter.editFlag = true
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        // Only these two child ids are dispatched to the listener below.
        adapter.addChildClickViewIds(R.id.btn_del, R.id.tv_name)
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_name -> {
                        val item = listPic[position]
                        // isContent = false makes downLoad skip the template export and fetch
                        // item.url directly.
                        checkPermission(isContent = false, item.fileName, item.url)
                    }
                    R.id.btn_del -> {
                        // Because of the aliasing at the end of this method, removing here also
                        // removes the file from agreementDetailEnity.contractFile.
                        listPic.removeAt(position)
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })

        agreementDetailEnity?.let {
            if (it.contractTemplateName != null) {
                view.findViewById<TextView>(R.id.tv_model).text = it.contractTemplateName
                // For example, template "A", shop "B" and contract number "C" give "A_B_C.docx".
                val name = "${it.contractTemplateName}_${it.shopName}_${it.contractNo}.docx"
                view.findViewById<TextView>(R.id.tv_name).text = name
            }
            if(it.contractFile != null && it.contractFile!!.size>0){
                // Clearing before copying keeps the server files from being duplicated when the
                // view is created again.
                listPic.clear()
                listPic.addAll(it.contractFile!!)
                adapter.notifyDataSetChanged()
            }
            // The assignment happens even when the detail had no files, so uploads made later are
            // visible through the activity's detail.
            it.contractFile = listPic
        }


    }

    private fun initEvent() {
        view?.findViewById<RelativeLayout>(R.id.view_model)?.setOnClickListener {
            // Names are rebuilt from listType on each click. The list is empty if getType has not
            // succeeded yet, and a null name throws.
            val list = arrayListOf<String>()
            for (item in listType) {
                list.add(item.name!!)
            }
            val dialog = BottomSelectDialog(activity!!, "合同模板", list)
            dialog.setListener(object : BottomSelectDialog.Listener {
                override fun onSelect(index: Int) {
                    // The index is valid for both list and listType because list was built from
                    // listType in the same order.
                    view?.findViewById<TextView>(R.id.tv_model)?.text = list.get(index)
                    agreementDetailEnity?.let {
                        // The name is read back from the TextView just set, so it equals
                        // list[index].
                        it.contractTemplateName = view?.findViewById<TextView>(R.id.tv_model)?.text.toString()
                        it.contractTemplate = listType.get(index).value
                    }
                }
            })
            dialog.show()
        }
        view?.findViewById<RoundRelativeLayout>(R.id.view_add)?.setOnClickListener {
            judgePermission()
        }

        view?.findViewById<RoundTextView>(R.id.tv_create)?.setOnClickListener {
            // Only the displayed name is updated. A blank template shows a toast and leaves the
            // listener early, and a null detail yields an empty name.
            val name = agreementDetailEnity?.let {
                if (it.contractTemplateName == null || it.contractTemplateName?.length == 0) {
                    ToastUtils.showShort("请先选择合同模板")
                    return@setOnClickListener
                }
                "${it.contractTemplateName}_${it.shopName}_${it.contractNo}.docx"
            }
                    ?: ""
            view?.findViewById<TextView>(R.id.tv_name)?.text = name
        }
    }

    fun getType() {
        // bindUntilDestroy ties the request to the fragment lifecycle. A null result leaves the
        // previous listType unchanged.
        AgreementService.contractType
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ArrayList<ContractTypeEntity>>() {
                    protected override fun onSucceed(t: ArrayList<ContractTypeEntity>?) {
                        if (t != null) {
                            listType.clear()
                            listType.addAll(t)
                        }
                    }
                })
    }

    //判断权限
    fun judgePermission() {
        // RxPermissions emits a single true only when both permissions are granted; otherwise a
        // toast is shown.
        RxPermissions(activity!!)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(Consumer<Boolean> { granted ->
                    if (granted) {
                        var dialogCamera = SelectPicModeDialog(activity!!)
                        dialogCamera.setListener(object : SelectPicModeDialog.Listener{
                            override fun onSelect(type: Int) {
                                // The picker's cache directory is cleared before every new capture
                                // or pick.
                                PictureFileUtils.deleteAllCacheDirFile(activity!!)
                                // Type 1 opens the camera; any other value opens the gallery. Both
                                // report through onActivityResult under request code 188.
                                if(type == 1){
                                    PictureSelector.create(fragment)
                                        .openCamera(SelectMimeType.ofImage())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResultActivity(188)
                                }else{
                                    PictureSelector.create(fragment)
                                        .openGallery(SelectMimeType.ofImage())
                                        .setImageEngine(GlideEngine.createGlideEngine())
                                        .setCompressEngine(ImageFileCompressEngine())
                                        .setSandboxFileEngine(MeSandboxFileEngine())
                                        .isOriginalControl(false)
                                        .forResult(188)
                                }
                            }

                        })
                        dialogCamera.show()
                    } else {
                        ToastUtils.showShort("读取内存卡权限被拒绝")
                    }
                })
    }

    /**
     * The loading dialog for the current download, kept as a field so the finish and fail
     * callbacks can dismiss it.
     */
    var dialog: Dialog? = null
    /**
     * Only write-storage access is requested. A denial does nothing: there is no download and no
     * message.
     */
    private fun checkPermission(isContent:Boolean,fileName: String? = null,url: String? = null){
        RxPermissions(activity!!)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(Consumer<Boolean> { granted ->
                    if (granted) {
                        downLoad(isContent,fileName,url)
                    }
                })
    }

    /**
     * For attachments the local name is fileName plus the url's last dot segment. For example,
     * "scan" with ".../a.b.png" becomes "scan.png". A null fileName leaves name null, and the
     * method returns when building the File.
     */
    fun downLoadandOpen(isContent:Boolean,fileName: String? = null,url: String){
        agreementDetailEnity?.let {
            var name = fileName
            if(!isContent){
                val split = url.split(".")
                val typeFile = split[split.size-1]
                fileName?.let {
                    name = "$fileName.${typeFile}"
                    LogUtils.i("file:$name")
                }
            }
            val dir = activity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val file = File(dir, name ?: return)
            // Content downloads keep the Word MIME type. For attachments, only the listed
            // extensions change it; any other extension keeps the Word type.
            var mime:String? = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            if(!isContent){
                if(name == null) return
                if(name!!.endsWith(".jpg")){
                    mime = "image/jpeg"
                }else if(name!!.endsWith(".jpeg")){
                    mime = "image/jpeg"
                }else if(name!!.endsWith(".gif")){
                    mime = "image/gif"
                }else if(name!!.endsWith(".pdf")){
                    mime = "application/pdf"
                }else if(name!!.endsWith(".png")){
                    mime = "image/png"
                }else if(name!!.endsWith(".webp")){
                    mime = "image/webp"
                }
            }
            DownloadUtil(object : DownloadListener{
                override fun onStartDownload() {
                    // The loading dialog is created from the fragment's context when the download
                    // starts.
                    dialog = LoadingDialog().initDialog(context)
                    dialog?.show()
                }

                override fun onProgress(progress: Int) {
                }

                override fun onFinishDownload() {
                    dialog?.dismiss()
                    file?.let{
                        val intent = Intent(Intent.ACTION_VIEW)
                        // The authority is the package name plus ".fileProvider"; getUriForFile
                        // throws unless a FileProvider with that authority covers this directory.
                        val uri = FileProvider.getUriForFile(context!!,context!!
                                .applicationContext.packageName.toString() + ".fileProvider",it)
                        intent.setDataAndType(uri, mime)
                        // Without this flag the viewing app could not read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Posting to the UI thread keeps the toast on the main thread whatever
                            // thread the download callback runs on.
                            activity?.runOnUiThread {
                                ToastUtils.showShort("没有可打开此文件的应用")
                            }
                        }
                    }
                }

                override fun onFail(errorInfo: String) {
                    dialog?.dismiss()
                    // activity!! throws if the fragment has detached by the time the download
                    // fails.
                    activity!!.runOnUiThread{
                        ToastUtils.show("下载失败")
                    }
                }
            }).download(url, file)
        }
    }

    /**
     * Attachments download directly from their url. Content is first exported on the server by
     * detail.id, which throws if the id is null.
     */
    fun downLoad(isContent:Boolean,fileName: String? = null,url: String? = null){
        if(!isContent){
            downLoadandOpen(isContent = false,fileName,url!!)
            return
        }
        agreementDetailEnity?.let { detail ->
            AgreementService.exportConTemplate(detail.id!!)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object :HttpObserver<ContractFile>(){
                    override fun showProgressDialog(): Context {
                        return context!!
                    }

                    override fun onSucceed(t: ContractFile?) {
                        t?.let {
                            var downloadUrl = it.url
                            if(!isContent){
                                downloadUrl = url!!
                                val split = downloadUrl.split(".")
                                val typeFile = split[split.size-1]
                                fileName?.let {
                                    val name = "$fileName.${typeFile}"
                                    LogUtils.i("file:$name")
                                }
                            }
                            // The exported document is saved under the same
                            // template_shop_number.docx pattern that tv_name shows.
                            downLoadandOpen(isContent,
                                "${detail.contractTemplateName}_${detail.shopName}_${detail.contractNo}.docx",
                                downloadUrl)
                        }
                    }
                })
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks are ignored, as is any request code other than 188.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 188) {
            // 图片选择结果回调
            var selectList = PictureSelector.obtainSelectorList(data) as ArrayList<LocalMedia>
            if (!selectList.isEmpty() && selectList.size > 0) {
                // Only the first selected image is uploaded; availablePath is the path the picker
                // reports for that media.
                val imagePath = selectList.get(0).availablePath
                uploadImageData(0, imagePath)
            }
        }
    }

    //上传照片
    fun uploadImageData(position: Int, imagePath: String) {
        // The local file name is captured before the upload, so later downloads of this attachment
        // use it with the url's extension.
        val imageFile = File(imagePath)
        val fileName = imageFile.name
        // 判断文件是否存在
        if (!imageFile.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径")
            return
        }
        // The upload shows a progress dialog from the fragment's context and is disposed with the
        // fragment.
        CommonService.uploadImage(imageFile)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Map<String, String>>() {
                    protected override fun onSucceed(urlMap: Map<String, String>?) {
                        if (urlMap != null) {
                            val contractFile = ContractFile()
                            contractFile.operationTime = TimeUtils.getNowString()
                            // The response must contain "url", or this throws. A missing "fileId"
                            // becomes an empty string.
                            contractFile.url = urlMap["url"]!!
                            contractFile.fileId = urlMap["fileId"]?:""
                            contractFile.fileName = fileName
                            // The operator is null when no user info is loaded.
                            contractFile.operator = MyApplication.instance()?.userInfo?.nickName

                            // Appending to listPic also adds the file to the agreement detail
                            // through the shared list.
                            listPic.add(contractFile)
                            adapter.notifyDataSetChanged()
                        }
                    }
                    override fun showProgressDialog(): Context {
                        return context!!
                    }

                    // A failed upload only shows a toast; listPic is left unchanged.
                    override fun onFailed(e: Throwable?, errMsg: String?) {
                        ToastUtils.showShort("上传失败")
                    }
                })
    }
}
