/*
 * Feeds a ViewPager one VideoFragment per GoodsDetailsPagerEntity, built from its video and image
 * URLs. As a FragmentStatePagerAdapter, it may destroy fragments that are off screen and rebuild
 * them through getItem.
 */
package com.syratia.app.ui.details

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

import com.syratia.app.data.models.GoodsDetailsPagerEntity

import java.util.ArrayList

class GoodsDetailsPagerAdapter(val datas: ArrayList<GoodsDetailsPagerEntity>, f: FragmentManager) : FragmentStatePagerAdapter(f) {

    override fun getItem(position: Int): Fragment {
        // Indexing throws for a position outside datas.
        var entity = datas[position]
        return VideoFragment.newInstance(entity.videoUrl, entity.imgUrl)
    }

    /**
     * The size is read live from datas, so callers must call notifyDataSetChanged after changing
     * the list.
     */
    override fun getCount(): Int = datas.size

    override fun getItemPosition(obj: Any?): Int {
        //返回POSITION_NONE，数据刷新时重新创建fragment
        return PagerAdapter.POSITION_NONE
    }

}
