/*
 * Shows a journal's held issues in a grid with sticky headers, built from the "date" extra, and
 * opens the text search result screen for the tapped issue. onCreate reads the extras, then
 * initView parses the string into listData, binds the adapter and sets the click handlers.
 */
package com.jalrebex.metstr.fmrs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrebex.metstr.adapter.StickyGridAdapter;
import com.jalrebex.metstr.bean.JournalDate;
import com.jalrebex.metstr.common.IntentData;
import com.jalrebex.metstr.ui.stickygridheader.StickyGridHeadersGridView;
import com.jalrebex.metstr.util.StringUtils;
import com.jalrebex.metstrhd.MyApplication;
import com.jalrebex.metstrhd.R;

import java.util.ArrayList;

/**
 * 期刊期号
 */
public class JournalDateActivity extends Activity {
    private LinearLayout backLinear;
    private TextView showPreviousName, showTitle;
    private StickyGridHeadersGridView dateGrid;
    private String dateStr, journalId, shortName;
    private ArrayList<JournalDate> listData = new ArrayList<JournalDate>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.journal_date);
        MyApplication.getInstance().addActivity(this);
        this.dateStr = this.getIntent().getStringExtra("date");
        this.journalId = this.getIntent().getStringExtra("id");
        this.shortName = this.getIntent().getStringExtra("shortname");
        initView();
    }

    private void initView() {
        backLinear = (LinearLayout) this.findViewById(R.id.backLinear);
        showPreviousName = (TextView) this.findViewById(R.id.showPreviousName);
        showTitle = (TextView) this.findViewById(R.id.showTitle);
        dateGrid = (StickyGridHeadersGridView) this.findViewById(R.id.dateGrid);

        // The string is split into sections by '#' and each section by ';'. The first item is the
        // section's header date, and each later item becomes one entry with that date and a
        // section number counting from 1. For "2020;1;2#2021;3" this gives 1 and 2 under 2020 in
        // section 1, and 3 under 2021 in section 2. A section with only a date adds no entries but
        // still uses up a section number.
        if (!StringUtils.isEmpty(dateStr)) {
            String[] sections = dateStr.split("#");
            String[] dates;
            String headerDate;
            int section = 1;
            for (int i = 0; i < sections.length; i++) {
                dates = sections[i].split(";");// 每段第一项为日期，其余为卷期
                // 日期作为header
                headerDate = dates[0];
                for (int j = 1; j < dates.length; j++) {
                    JournalDate journalDate = new JournalDate();
                    journalDate.setContent(dates[j]);
                    journalDate.setTime(headerDate);
                    journalDate.setSection(section);
                    listData.add(journalDate);
                }
                section++;
            }

        }

        // With an empty or missing string, the grid is bound to an empty list.
        dateGrid.setAdapter(new StickyGridAdapter(this, listData));

        showPreviousName.setText("期刊信息");
        showTitle.setText("入藏卷期");
        backLinear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                JournalDateActivity.this.finish();
            }
        });

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Replaces the shared parameter map with this journal's short name, its id and the
                // tapped entry's content, using the position directly as an index into listData;
                // the result screen is then started with an empty keyword.
                IntentData.getInstance().getParamMap().clear();
                IntentData.getInstance().getParamMap().put("GoName", "jour_rc");
                IntentData.getInstance().getParamMap().put("sx", shortName);
                IntentData.getInstance().getParamMap().put("nd", journalId);
                IntentData.getInstance().getParamMap().put("yv", listData.get(position).getContent());
                
                Intent intent=new Intent(JournalDateActivity.this,TextSearchResultActivity.class);
                intent.putExtra("intent", "journal");
                intent.putExtra("keyword", "");
                startActivity(intent);
                
            }
        });
    }
}
