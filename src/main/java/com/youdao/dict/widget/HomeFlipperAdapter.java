/*
 * Feeds the home card flipper. The constructor loads the bundled JSON and pictures once into the
 * daily, articles, recommendation and banner models. getView builds a fresh card view for the type
 * string at each index. Index moves are bounded by the number of types, with null meaning no card.
 * setDaily swaps in a new daily model, and setVoice gives any daily sentence without a voice
 * address one built from the speech address and the sentence.
 */
package com.youdao.dict.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.youdao.dict.DictSetting;
import com.youdao.dict.R;
import com.youdao.dict.YDDict;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * The cards of the home page, in the order that R.array.flipper_data_type_values_list gives:
 * the daily sentence, the articles and the recommendation, read from the bundled home data
 * (assets index_page/home.json, pictures beside it). A pushed daily sentence replaces the
 * bundled one. A daily sentence without a voice is spoken by the speech service.
 */
public class HomeFlipperAdapter implements FlipperAdapter {
    private final Context context;
    private final Flipper flipper;
    private final String[] types;
    private YDDict.YDDaily daily;
    private YDDict.YDArticles articles;
    private YDDict.YDRecommendation recommendation;
    YDDict.YDBanner banner;

    /** The cards pass their touches on to the flipper, so a swipe on a card moves the cards. */
    public HomeFlipperAdapter(Flipper flipper) {
        this.flipper = flipper;
        context = flipper.getContext();
        types = context.getResources().getStringArray(R.array.flipper_data_type_values_list);
        try {
            InputStream in = context.getAssets().open("index_page/home.json");
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one string.
            JSONObject home = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            daily = new YDDict.YDDaily(home.getJSONObject("daily"));
            JSONArray a = home.getJSONArray("articles");
            // Only the first three articles are used; with fewer than three, getJSONObject throws
            // and construction fails.
            articles = new YDDict.YDArticles(a.getJSONObject(0), a.getJSONObject(1), a.getJSONObject(2));
            recommendation = new YDDict.YDRecommendation(home);
            banner = new YDDict.YDBanner(home.getJSONObject("banner"));
            // The picture paths in the JSON are read as asset paths.
            daily.bitmap = BitmapFactory.decodeStream(context.getAssets().open(daily.imgUrl));
            recommendation.bitmap = BitmapFactory.decodeStream(context.getAssets().open(recommendation.imgUrl));
            banner.setFilePath(banner.imgUrl);
            setVoice();
        } catch (Exception e) {
            // Any missing or malformed part of the bundled data stops construction.
            throw new IllegalStateException("The bundled home data cannot be read", e);
        }
    }

    private void setVoice() {
        if (TextUtils.isEmpty(daily.voiceUrl)) {
            // URLEncoder uses form encoding, so a sentence "ice cream" is appended as ice+cream.
            daily.voiceUrl = DictSetting.SPEACH_URL + URLEncoder.encode(daily.sentence);
        }
    }

    public YDDict.YDBanner getBanner() {
        return banner;
    }

    public void setDaily(YDDict.YDDaily daily) {
        // The pushed daily keeps the picture decoded from the assets; the passed object is changed
        // in place.
        daily.bitmap = this.daily.bitmap;
        this.daily = daily;
        setVoice();
    }

    public int getCount() {
        return types.length;
    }

    public Integer getNextIndex(Integer index) {
        // With three types, index 1 gives 2, index 2 gives null as the last card, and null stays
        // null.
        return index == null || index + 1 >= types.length ? null : index + 1;
    }

    public Integer getPreviousIndex(Integer index) {
        return index == null || index == 0 ? null : index - 1;
    }

    public View getView(Integer index, View convertView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any type other than daily or article gets the recommendation card, the only card not
        // given the flipper as event parent.
        if ("daily".equals(types[index])) {
            HomeDailyView view = (HomeDailyView) inflater.inflate(R.layout.main_daily, null);
            view.setDaily(daily);
            view.setEventParent(flipper);
            return view;
        } else if ("article".equals(types[index])) {
            HomeArticleView view = (HomeArticleView) inflater.inflate(R.layout.main_article, null);
            view.setArticles(articles);
            view.setEventParent(flipper);
            return view;
        }
        HomeRecommendView view = (HomeRecommendView) inflater.inflate(R.layout.main_recommend, null);
        view.setRecommend(recommendation);
        return view;
    }

    public void onMoved(Integer previousIndex, Integer currentIndex) {
    }

    public void onMoving(Integer previousIndex, Integer currentIndex) {
    }

    public void onTap(Integer currentIndex, View currentView) {
    }

    public void recycleView(View view) {
    }
}
