/*
 * Builds a feedback form that collects a problem type, free text and up to five picked images,
 * then posts them together with the trade id passed in by newInstance. The spinner's choices are
 * loaded from the server into mDatas, which backs mAdapter, and the chosen value is tracked in
 * mSlectItem. On submit, any images are compressed and uploaded one by one to get URLs. Those
 * URLs, the text and the type then go to doSubmitInfo as one request, which closes the screen on
 * success. The loading dialog opened by doSubmit stays up until doSubmitInfo's request ends.
 */
package com.syratia.app.ui.main.person.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.syratia.app.App
import com.syratia.app.R
import com.syratia.app.data.UserManager
import com.syratia.app.data.models.ApiResponse
import com.syratia.app.ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.prilaria.feedel.data.DataManager
import com.guoxiaoxing.phoenix.core.PhoenixOption
import com.guoxiaoxing.phoenix.core.model.MimeType
import com.guoxiaoxing.phoenix.picker.Phoenix
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.angmarch.views.NiceSpinner
import top.zibin.luban.Luban
import java.io.File
import java.lang.StringBuffer

class FeedbackFragment : BaseFragment() {


    /**
     * Holds the local file paths of the picked images; its footer is the add-image button, so data
     * and the upload list stay separate from that footer.
     */
    private lateinit var mImageAdapter: BaseQuickAdapter<String,BaseViewHolder>

    /**
     * Filled from the "tradeId" argument in parseArguments and sent with the final feedback
     * request.
     */
    private var tradeId:String? = ""




    companion object {
        /**
         * Stores the trade id in the arguments bundle under "tradeId", the same key parseArguments
         * reads back.
         */
        fun newInstance(tradeId:String): FeedbackFragment{
            val f = FeedbackFragment()
            val bundle = Bundle()
            bundle.putString("tradeId",tradeId)
            f.arguments = bundle
            return f
        }
    }
    /**
     * Backing list for mAdapter, so mAdapter.getItem(position) and mDatas[position] name the same
     * problem type.
     */
    private  var mDatas: ArrayList<String> = ArrayList()

    /**
     * Created in initializedView; initializedData's callback needs it to exist before it fills
     * mDatas and attaches it to the spinner.
     */
    private lateinit var mAdapter:ArrayAdapter<String>

    /**
     * Empty until a type is loaded or chosen, and doSubmit rejects an empty value.
     */
    private var mSlectItem :String = ""
    override fun getRootViewLayoutId(): Int {
        return R.layout.fragment_feedback
    }

    override fun parseArguments(extras: Bundle?) {
        tradeId = extras?.getString("tradeId")
    }

    override fun initializedView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            pop()
        }
        // Starts out bound to the still-empty mDatas; rows appear only after initializedData adds
        // them and notifies the adapter.
        mAdapter = ArrayAdapter(getHostActivity(),android.R.layout.simple_list_item_1,mDatas)

        view!!.findViewById<EditText>(R.id.problem_content_et).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Shows the current length over 100, e.g. 37 typed characters read "37/100".
                view!!.findViewById<TextView>(R.id.current_count_tv).text = "${s.length}/100"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(getHostActivity(),LinearLayoutManager.HORIZONTAL,false)
            mImageAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.feedback_img_item){
                override fun convert(helper: BaseViewHolder, item: String) {
                    val imageView = helper.getView<ImageView>(R.id.problem_iv)
                    // Each item is a file path, so Glide loads the image from local storage.
                    Glide.with(imageView).asBitmap().load(File(item)).into(imageView)
                }
            }
            adapter = mImageAdapter
        }
        // Inflated against the RecyclerView for layout params but not attached (false), because
        // addFooterView attaches it.
        val footView = mInflater?.inflate(R.layout.feedback_img_item_footer,view!!.findViewById<RecyclerView>(R.id.mRecyclerView),false)
        mImageAdapter.addFooterView(footView)
        footView?.setOnClickListener {
            selectImage()
        }
        view!!.findViewById<NiceSpinner>(R.id.nice_spinner).onItemSelectedListener = object :AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Keeps the selected type for doSubmit, which reads this field rather than asking
                // the spinner.
                mSlectItem = mAdapter.getItem(position)
            }
        }



        view!!.findViewById<TextView>(R.id.sure_btn).setOnClickListener {
            doSubmit()
        }
    }

    /**
     * Checks the type first, then the text, showing a toast for the first one that is empty. With
     * images it uploads them before sending the form; without images it calls doSubmitInfo with
     * null.
     */
    private fun doSubmit() {
        val text = view!!.findViewById<EditText>(R.id.problem_content_et)
        val content = text.text.toString()
        if (TextUtils.isEmpty(mSlectItem)) {
            showToast("反馈问题不能为空")
        } else  if (TextUtils.isEmpty(content)){
            showToast("反馈内容不能为空")
        }
        else
        {

            // data holds the picked images alone; itemCount also counts the footer.
            if (mImageAdapter.data.isNotEmpty()) {
                showLoadingDialog("反馈中...")
                addDisposable(
                    Observable.fromIterable(mImageAdapter.data)
                    .subscribeOn(Schedulers.io())
                    .flatMap {
                        // Luban's get() compresses synchronously on the subscribing thread, io
                        // here, and returns a list; only its first file is uploaded.
                        val file = Luban.with(App.app).load(File(it)).get()
                        // Builds a multipart form with a single "file" part named after the
                        // compressed file.
                        val fileBody = RequestBody.create(MediaType.parse("image/png"), file[0])
                        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("file", file[0].name, fileBody).build()
                        DataManager.ins.addUploadGoodsFeedbackPic(body)
                    }.map {
                        // A response whose data is null throws here, and that error ends the whole
                        // chain in the error handler below.
                        it.data!!
                    }.toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        // On success the dialog stays up for doSubmitInfo's request.
                        .doOnError { closeLoadingDialog()}
                        .subscribe({
                            // toList emits once all uploads succeed; flatMap does not promise that
                            // the URLs come back in pick order.
                            doSubmitInfo(it,content,mSlectItem)
                        },{
                            it.printStackTrace()
                            showToast(it.message)
                        }))
            }else
            {
                doSubmitInfo(null,content,mSlectItem)
            }

        }
    }

    /**
     * Joins the URLs with a comma after each one, e.g. ["a","b"] gives "a,b," and null gives "". A
     * successful response shows a toast and leaves the screen; otherwise the server message or
     * error is shown.
     */
    private fun doSubmitInfo(image:List<String>?,content:String,mSlectItem:String) {
        var url = StringBuffer()
        image?.forEach {
            url.append(it).append(",")
        }
        showLoadingDialog("反馈中...")
        addDisposable(
            DataManager.ins.addGoodsFeedback(UserManager.getToken()!!,mSlectItem,content,url.toString(),tradeId.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // Runs after either success or failure, so the dialog opened here or in
                    // doSubmit is closed in both cases.
                    closeLoadingDialog()
                }.subscribe({
                    if (it.isSuccessful()) {
                        showToast("反馈成功")
                        pop()
                    }else
                    {
                        showToast(it.msg)
                    }
                },
                    {
                        it.printStackTrace()
                        showToast(it.message)
                    }))
    }

    /**
     * Ties selectImage's picker launch to the check in onActivityResult.
     */
    private val REQUEST_CODE = 1001

    override fun onClick(v: View?) {
    }

    /**
     * Loads the problem types into mDatas, attaches mAdapter to the spinner, and preselects the
     * first type, so a user who never touches the spinner still passes doSubmit's type check.
     */
    override fun initializedData() {
        showLoadingDialog()
        addDisposable(
            DataManager.ins.problemTypeList()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    closeLoadingDialog()
                }
                .subscribe({
                    if (it.isSuccessful()) {
                        if (it.dataIsNotNull()) {
                            mDatas.addAll(it.data!!)
                            mAdapter.notifyDataSetChanged()
                            // The adapter is attached only after the data arrives, so the spinner
                            // is never shown with an empty list from this call.
                            view!!.findViewById<NiceSpinner>(R.id.nice_spinner).setAdapter(mAdapter)
                            mSlectItem = mDatas[0]
                        }
                    }else
                    {
                        showToast(it.msg)
                    }
                }, {
                    showToast(it.message)
                }))


    }

    /**
     * Handles only the picker result tagged with REQUEST_CODE and RESULT_OK; a null Phoenix result
     * leaves the images unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Phoenix.result(data)?.let {
                var imgs = arrayListOf<String>()
                it.forEach {
                    imgs.add(it.finalPath)
                }
                // Replaces the whole list, so picking again discards the earlier selection instead
                // of adding to it.
                mImageAdapter.setNewData(imgs)
            }
        }
    }
    private fun selectImage(){
        // Opens the image picker from the footer for zero to five images; its result comes back to
        // onActivityResult under REQUEST_CODE.
        Phoenix.with()
            .theme(PhoenixOption.THEME_DEFAULT)//主题
            .fileType(MimeType.ofImage())//图片类型
            .maxPickNumber(5)//最大选择数量
            .minPickNumber(0)//最小选择数量
            .spanCount(4)//每行显示个数
            .enablePreview(false)//是否开启预览
            .enableCamera(false)//是否开启拍照
            .enableAnimation(true)//选择界面图片点击效果
            .enableCompress(true)//是否开启压缩
            .compressPictureFilterSize(1024)//多少kb以下的图片不压缩
            .thumbnailHeight(160)//选择界面图片高度
            .thumbnailWidth(160)//选择界面图片宽度
            .enableClickSound(false)//是否开启点击声音
            .start(this, 1,REQUEST_CODE)
    }
}
