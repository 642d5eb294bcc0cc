/*
 * Builds a form page from a Template passed in the arguments. It loads the banner image and adds
 * one option widget per supported option type, in order, to lly_option_group. When a Work is also
 * passed, each widget is prefilled from the Work's stored values by option key. getUserInfos reads
 * the widgets back into a key-to-content map, and the confirm button forwards to the host
 * activity, which must implement ConfirmBtnClickListener.
 */
package io.galvafen.telnetia.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.galvafen.telnetia.R;
import io.galvafen.telnetia.entity.Option;
import io.galvafen.telnetia.entity.Template;
import io.galvafen.telnetia.entity.Work;
import io.galvafen.telnetia.event.ConfirmBtnClickListener;
import io.galvafen.telnetia.image.PhotoLoader;
import io.galvafen.telnetia.ui.widget.option.DateView;
import io.galvafen.telnetia.ui.widget.option.InputView;
import io.galvafen.telnetia.ui.widget.option.OptionInterface;
import io.galvafen.telnetia.ui.widget.option.RadioView;
import io.galvafen.library.core.event.extend.OnSingleClickListener;
import io.galvafen.library.ui.extend.BasePagerFragment;
import io.galvafen.library.util.log.Logger;
import io.galvafen.library.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseThemeFragment extends BasePagerFragment {
    private ImageView iv_banner;
    private LinearLayout lly_option_group;
    private Button btn_confirm;
    private ConfirmBtnClickListener listener;
    private Logger logger = LoggerFactory.getLogger(BaseThemeFragment.class);

    private List<InputView> inputViews = new ArrayList<InputView>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements
        // ConfirmBtnClickListener.
        listener = (ConfirmBtnClickListener) activity;
    }

    @Override
    public String getTitle() {
        // Reads the title from the arguments, so they must be set before the title is asked for.
        return getArguments().getString("param_template_title");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_base_theme;
    }

    @Override
    protected void initView() {
        lly_option_group = (LinearLayout) getView().findViewById(R.id.lly_option_group);
        iv_banner = (ImageView) getView().findViewById(R.id.iv_banner);
        btn_confirm = (Button) getView().findViewById(R.id.btn_confirm);
        if ( getArguments() != null ) {
            Template template = (Template) getArguments().getSerializable("param_template");
            if ( template != null && template.getOptions() != null ) {

                // getTemplateInfo must be non-null here because the banner URL is read from it.
                PhotoLoader.display(template.getTemplateInfo().getCategoryBanner(), iv_banner);
                for (Option option:template.getOptions() ) {
                    logger.d("run");
                    // valueOfIndex maps the option type to 1 to 4; any other value adds no view
                    // for that option.
                    switch (Option.valueOfIndex(option.getType())) {
                        case 1:{ // input
                            InputView inputView = new InputView(getActivity(),option);
                            // Only text inputs go into inputViews, which checkLength scans.
                            inputViews.add(inputView);
                            lly_option_group.addView(inputView);
                            break;
                        }
                        case 2: { // radio
                            RadioView radioView = new RadioView(getActivity(), option);
                            lly_option_group.addView(radioView);
                            break;
                        }
                        case 3: { // date
                            DateView dateView = new DateView(getActivity(), option);
                            lly_option_group.addView(dateView);
                            break;
                        }
                        case 4:{ // multi-line input
                            InputView inputView = new InputView(getActivity(),option);
                            // Type 4 reuses InputView but lets its EditText wrap onto up to four
                            // lines.
                            EditText editText = inputView.getEditText();
                            editText.setSingleLine(false);
                            editText.setMaxLines(4);
                            lly_option_group.addView(inputView);

                            inputViews.add(inputView);
                            break;
                        }
                    }
                }

                Work work = (Work) getArguments().getSerializable("param_work_info");
                if ( work != null ) {
                    logger.d("work:"+work.getWorkInfo().keySet().toString());
                    // Child i is paired with option i, which holds as long as every option added
                    // exactly one view; values are looked up by option key, so a key absent from
                    // the Work passes null to setContent.
                    for (int i = 0; i < lly_option_group.getChildCount(); i++) {
                        // The cast relies on every child of lly_option_group implementing
                        // OptionInterface.
                        OptionInterface optionInterface = (OptionInterface) lly_option_group.getChildAt(i);
                        optionInterface.setContent(work.getWorkInfo().get(template.getOptions().get(i).getKey()));
                    }
                }
            }
        }
    }

    @Override
    protected void initListener() {
        btn_confirm.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The fragment does not read the form here; the host activity is notified and can
                // read it through getUserInfos.
                listener.onConfirmBtnClick();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Walks the widgets in display order and stores getKey against getContent; if two options
     * share a key, the later one wins. It needs lly_option_group, so it only works after initView.
     */
    public HashMap<String,String> getUserInfos() {
        HashMap<String,String> userInfos = new HashMap<String, String>();
        logger.d("lly_option_group.getChildCount():"+lly_option_group.getChildCount());
        for (int i = 0; i < lly_option_group.getChildCount(); i++) {
            OptionInterface optionInterface = (OptionInterface) lly_option_group.getChildAt(i);
            userInfos.put(optionInterface.getKey(),optionInterface.getContent());
        }
        return userInfos;
    }

    /**
     * Asks every InputView without stopping at the first hit and returns true if any of them
     * reports overflow; an empty list gives false.
     */
    private boolean checkLength(List<InputView> inputViewList) {
        boolean isOverflow = false;

        for (InputView inputView: inputViewList) {
            if ( inputView.checkLength() ) {
                isOverflow = true;
            }
        }

        return isOverflow;
    }
}
