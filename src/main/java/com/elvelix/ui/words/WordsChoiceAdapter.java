/*
 * Shows the choices of one quiz question as pages of a ViewPager, four to a screen, and reports
 * the first accepted tap through a listener. The question set through setQuestion decides the page
 * count, and each page is bound from its choice. setShowAnswer redraws every page so the correct
 * choice and a wrongly chosen one get their icons. Single letters a to z are drawn from letter
 * images instead of text.
 */
package com.elvelix.ui.words;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lib.logging.core.AppLog;

import com.elvelix.R;
import com.elvelix.data.network.entity.WordsItem;

import java.util.HashMap;

public class WordsChoiceAdapter extends PagerAdapter
{

    /**
     * Maps a lower-case single letter to its letter image; it is filled once in the static block
     * and read by bindChoice.
     */
    public static HashMap<String, Integer> letterDrawables = new HashMap<>();

    static
    {
        letterDrawables.put("a", R.drawable.words_symbol_a);
        letterDrawables.put("b", R.drawable.words_symbol_b);
        letterDrawables.put("c", R.drawable.words_symbol_c);
        letterDrawables.put("d", R.drawable.words_symbol_d);
        letterDrawables.put("e", R.drawable.words_symbol_e);
        letterDrawables.put("f", R.drawable.words_symbol_f);
        letterDrawables.put("g", R.drawable.words_symbol_g);
        letterDrawables.put("h", R.drawable.words_symbol_h);
        letterDrawables.put("i", R.drawable.words_symbol_i);
        letterDrawables.put("j", R.drawable.words_symbol_j);
        letterDrawables.put("k", R.drawable.words_symbol_k);
        letterDrawables.put("l", R.drawable.words_symbol_l);
        letterDrawables.put("m", R.drawable.words_symbol_m);
        letterDrawables.put("n", R.drawable.words_symbol_n);
        letterDrawables.put("o", R.drawable.words_symbol_o);
        letterDrawables.put("p", R.drawable.words_symbol_p);
        letterDrawables.put("q", R.drawable.words_symbol_q);
        letterDrawables.put("r", R.drawable.words_symbol_r);
        letterDrawables.put("s", R.drawable.words_symbol_s);
        letterDrawables.put("t", R.drawable.words_symbol_t);
        letterDrawables.put("u", R.drawable.words_symbol_u);
        letterDrawables.put("v", R.drawable.words_symbol_v);
        letterDrawables.put("w", R.drawable.words_symbol_w);
        letterDrawables.put("x", R.drawable.words_symbol_x);
        letterDrawables.put("y", R.drawable.words_symbol_y);
        letterDrawables.put("z", R.drawable.words_symbol_z);
    }

    /**
     * Set by the first accepted tap and not cleared in this class, so each adapter accepts at most
     * one choice.
     */
    private boolean answerLocked = false;
    private WordsItem question;
    private ChoiceClickListener listener;
    private boolean showAnswer;

    public void setShowAnswer(boolean showAnswer)
    {
        AppLog.info("setShowAnswer, showAnswer:" + showAnswer);
        this.showAnswer = showAnswer;
        // Rebuilds the pages: because getItemPosition returns POSITION_NONE, every page is created
        // and bound again with the new flag.
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        // No question, or a null choice list, gives zero pages.
        return question != null && question.getChoices() != null ? question.getChoices().size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.item_words_choice, null, false);
        bindChoice(item, question.getChoices().get(position));
        container.addView(item);
        return item;
    }

    public void setQuestion(WordsItem question)
    {
        // Null is ignored and the same instance is not bound again; a different question replaces
        // the pages.
        if (question == null || question == this.question)
        {
            return;
        }
        this.question = question;
        notifyDataSetChanged();
    }

    public void setListener(ChoiceClickListener listener)
    {
        this.listener = listener;
    }

    private void bindChoice(View convertView, WordsItem.WordsChoice choice)
    {
        TextView textView = convertView.findViewById(R.id.choice_name);
        ImageView choiceIcon = convertView.findViewById(R.id.choice_icon);
        // The choice travels as the view's tag so the click handler can read it back from the
        // tapped view.
        convertView.setTag(choice);
        String text = null;
        if (choice != null)
        {
            text = choice.getChoice();
        }
        if ( ! TextUtils.isEmpty(text))
        {
            text = text.toLowerCase();
            // Only a one-letter choice with an image is drawn as a background, e.g. "B" becomes
            // "b" and uses the b image; longer text such as "bed" is shown as written, in its
            // original case.
            if (text.length() == 1 && letterDrawables.containsKey(text))
            {
                textView.setBackgroundResource(letterDrawables.get(text));
            }
            else
            {
                textView.setText(choice.getChoice());
            }

            // With answers shown, the right choice gets the correct icon and a chosen wrong one
            // gets the wrong icon; any other choice keeps whatever icon it had.
            if (showAnswer)
            {
                if (choice.isAnswer())
                {
                    choiceIcon.setBackgroundResource(R.drawable.words_circular_bg);
                    choiceIcon.setImageResource(R.drawable.words_ic_correct);
                }
                else if (choice.isChoose())
                {
                    choiceIcon.setBackgroundResource(R.drawable.words_circular_bg);
                    choiceIcon.setImageResource(R.drawable.words_ic_wrong);
                }
            }
            else
            {
                // Resource 0 clears the image, removing an earlier mark when the page is bound
                // again.
                choiceIcon.setImageResource(0);
            }
        }
        else
        {
            // A choice with no text hides its page instead of leaving an empty slot.
            convertView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(
                v -> {
                    // A tap is ignored after the first accepted one, when there is no listener, or
                    // on a view without a choice tag.
                    if (answerLocked || listener == null || ! (v.getTag() instanceof WordsItem.WordsChoice))
                    {
                        return;
                    }
                    answerLocked = true;
                    final WordsItem.WordsChoice wordsChoice = (WordsItem.WordsChoice) v.getTag();
                    // The choice is marked as chosen before the listener runs, so a later redraw
                    // with answers shown can flag it as wrong.
                    wordsChoice.setChoose(true);
                    listener.onChoiceClick(v, wordsChoice);
                    ImageView iconView = v.findViewById(R.id.choice_icon);
                    iconView.setBackgroundResource(R.drawable.words_circular_bg);
                });
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // Reports every page as changed, so notifyDataSetChanged destroys and rebuilds all of
        // them.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position)
    {
        // Each page takes a quarter of the pager's width.
        return 0.25f;
    }

    @Override
    public boolean isViewFromObject(View view, Object o)
    {
        return view == o;
    }

    interface ChoiceClickListener
    {
        void onChoiceClick(View view, WordsItem.WordsChoice choice);
    }
}
