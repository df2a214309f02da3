/*
 * Draws a list of PM25Entity readings as a black line chart over a 0–23 hour x range, for one page
 * of a pager. newInstance packs the readings, the page position and the page count into the
 * fragment arguments, and onCreate unpacks them into fields. onCreateView turns each reading into
 * a point at its time, pads the other hours of the range with zero points, and adds the axes. The
 * chart, its line and its data are built on the first onCreateView call and kept in fields, so
 * later calls return that same view.
 */
package com.elneria.tfzniot.ui.activity.contextual;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elneria.tfzniot.R;
import com.elneria.tfzniot.models.PM25Entity;
import com.elneria.tfzniot.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class PM25Fragment extends Fragment {
    private static final String TAG = "PM25Fragment";
    public static final String ARG_DATA = "ARG_DATA";
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_COUNT = "ARG_COUNT";
    View mPagerLayout;

    ArrayList<PointValue> pointValues;

    ArrayList<PM25Entity> pm25Values;

    int position ;
    int count;

    LineChartData data;

    ArrayList<Line> lines;

    /**
     * The arguments go through a Bundle so that a fragment recreated by the framework gets the
     * same data back; the reading list is stored as a Serializable.
     */
    public static PM25Fragment newInstance(ArrayList<PM25Entity> values,int count,int position) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATA, values);
        args.putInt(ARG_PAGE, position);
        args.putInt(ARG_COUNT, count);
        PM25Fragment pagerFragment = new PM25Fragment();
        pagerFragment.setArguments(args);
        return pagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the arguments came from newInstance; a fragment built without
        // setArguments has no arguments to read.
        pm25Values = (ArrayList<PM25Entity>) getArguments().getSerializable(ARG_DATA);
        position = getArguments().getInt(ARG_PAGE);
        count = getArguments().getInt(ARG_COUNT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once and reused afterwards
        if (mPagerLayout == null) {
            mPagerLayout = inflater.inflate(R.layout.pm25_values_view, container,
                    false);

            LineChartView pm25View = (LineChartView) mPagerLayout.findViewById(R.id.pm25_view);
            pm25View.setZoomEnabled(false);
            pointValues = new ArrayList<PointValue>();
            for(PM25Entity pm25 : pm25Values){
                pointValues.add(new PointValue(pm25.getTime(), pm25.getPm25()));
            }
            // The list must hold at least one reading, since the first and last points are read by
            // index. The float x values are cut to whole hours by the int cast.
            int xLeftValue = (int) pointValues.get(0).getX();
            int xRightValue = (int) pointValues.get(pointValues.size()-1).getX();
            // Pad the missing hours of the day with zero values
            for (int i = xLeftValue + 1; i < 24; i++) {
                // Each insert goes to index 0, so the padding ends up in descending order ahead of
                // the readings. For example, a first reading at hour 20 puts points for hours 23,
                // 22 and 21, in that order, before the readings.
                pointValues.add(0,new PointValue(i, 0));
            }

            for (int j = xRightValue - 1;j >= 0;j--) {
                // Hours below the last reading are appended after the readings in descending
                // order. For example, a last reading at hour 3 appends points for hours 2, 1 and
                // 0.
                pointValues.add(new PointValue(j, 0));
            }

            Line line = new Line(pointValues).setColor(Color.BLACK);
            line.setCubic(false);

            line.setStrokeWidth(1);
            line.setPointRadius(1);
            // Only the connecting line is drawn; the single points are hidden.
            line.setHasPoints(false);

            lines = new ArrayList<Line>();
            lines.add(line);

            data = new LineChartData();
            data.setLines(lines);

            Axis axisX = new Axis(); //X轴
            axisX.setLineColor(Color.BLACK);
            axisX.setTextColor(Color.BLACK);
            axisX.setTextSize(DensityUtil.dip2px(getActivity(),4));//设置字体大小
            axisX.setHasLines(true);

            List<AxisValue> axisValuesX = new ArrayList<>();
            // Twelve labels at the even hours 0, 2, … 22.
            for(int i=0;i<12;i++){
                AxisValue axisValue = new AxisValue(i*2);
                axisValuesX.add(axisValue);
            }

            axisX.setValues(axisValuesX);

            // With several pages, position 1 gets the first axis name and any other position gets
            // the second. A single page always uses the first name.
            if(count > 1){
                if(position == 1){
                    axisX.setName("今天");
                }else{
                    axisX.setName("昨天");
                }
            }else{
                axisX.setName("今天");
            }



            Axis axisY = new Axis();  //Y轴
            axisY.setLineColor(Color.BLACK);
            axisY.setTextColor(Color.BLACK);
            axisY.setTextSize(DensityUtil.dip2px(getActivity(),4));//设置字体大小
            axisY.setHasLines(true);
            data.setAxisXBottom(axisX); //x 轴在底部
            data.setAxisYLeft(axisY);  //y 轴在左边

            pm25View.setLineChartData(data);
            // With zoom turned off, horizontal swipes over the chart can reach a horizontally
            // scrolling container around it.
            pm25View.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        }
        // Detach the cached view from its previous parent before returning it
        ViewGroup parent = (ViewGroup) mPagerLayout.getParent();
        if(parent != null){
            parent.removeView(mPagerLayout);
        }
        return mPagerLayout;
    }
}
