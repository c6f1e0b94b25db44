/*
 * Feeds the storytelling pages of an issue into a fragment pager. setIssue() stores the issue,
 * keeps only the index contents that are not excluded from paging, and refreshes the pager.
 * getItem() then builds one StorytellingFragment per remaining entry. As pages become primary,
 * setPrimaryItem() records the current fragment and position, applies any jump set through
 * setJumpToElementInfo() once, and tells the owning IssuePagerFragment when the page changes.
 * setIssue() must run before the pager asks for items, because getItem() reads the issue without a
 * null check.
 */
package com.raltalor.purple.android.presenter.storytelling;

import androidx.core.util.Pair;

import bundler.MetadataBundler;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import pager.JumpToElementInfo;
import app.issue.pager.StorytellingFragmentFactory;
import com.raltalor.purple.android.R;

import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundleUtils;
import com.raltalor.purple.android.commons.bundle.Index;

import issues.Issue;
import issues.ProductIssue;

import adapter.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class StorytellingPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    private final StorytellingFragmentFactory fragmentFactory;

    private final List<Content> contents;

    private final IssuePagerFragment issuePagerFragment;

    /**
     * Holds a pager position and the element to scroll to there. It is cleared once that page
     * becomes primary, so each jump is applied only once.
     */
    private Pair<Integer, JumpToElementInfo> pendingPosition;

    /**
     * The fragment and position last seen as primary. It stays null until the first
     * StorytellingFragment becomes primary, and getCurrentPageFragment() returns it as is.
     */
    private Pair<StorytellingFragment, Integer> currentFragmentPair;

    private Issue issue;

    private boolean pagingLocked;

    StorytellingPagerAdapter(IssuePagerFragment fragment, StorytellingFragmentFactory factory) {
        super(fragment);
        this.context = fragment.requireContext();
        this.fragmentFactory = factory;
        this.contents = new ArrayList<>();
        this.issuePagerFragment = fragment;
    }

    /**
     * Sets the position to jump to once the {@link StorytellingFragment} at the given pager position becomes the primary item.
     *
     * @param position         The position of the {@link StorytellingFragment} in the pager.
     * @param initialPageInfor The {@link JumpToElementInfo} details on the position in the {@link StorytellingFragment}.
     */
    public void setJumpToElementInfo(int position, JumpToElementInfo initialPageInfor) {
        pendingPosition = new Pair<>(position, initialPageInfor);
    }

    /**
     * Sets the paging lock flag that is passed on, negated, to each {@link StorytellingFragment}
     * in {@link #destroyItem(ViewGroup, int, Object)}.
     *
     * @param pagingLocked the new paging lock flag.
     */
    public void setPagingLocked(boolean pagingLocked) {
        this.pagingLocked = pagingLocked;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof StorytellingFragment) {
            ((StorytellingFragment) object).setSuppressSaveState(!pagingLocked);
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ContentBundleUtils.getDisplayText(contents.get(position).getTitles());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        if (object instanceof StorytellingFragment) {
            StorytellingFragment fragment = (StorytellingFragment) object;

            // Starting from -1 makes the first primary page always count as a change. For example,
            // showing page 0 first notifies the owner, showing page 0 again does not, and moving
            // to page 2 notifies again.
            int previousPageIndex = currentFragmentPair != null ? currentFragmentPair.second : -1;

            // update current fragment
            currentFragmentPair = Pair.create(fragment, position);

            // jump into pending position
            if (pendingPosition != null && pendingPosition.first == position) {
                // A jump stored for a different position stays pending until that page becomes
                // primary.
                fragment.jumpToElement(pendingPosition.second.getElementId(), pendingPosition.second.getAlignment());
                pendingPosition = null;
            }

            if (previousPageIndex != position) {
                // only notify if position has changed
                issuePagerFragment.onStorytellingFragmentLoaded(fragment);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Content content = contents.get(position);
        StorytellingFragment.StorytellingArguments args = new StorytellingFragment.StorytellingArguments();
        args.setPreviewContent(issue.isPreview());
        args.setContentMetadata(MetadataBundler.create(issue));
        // The flag is true only for a ProductIssue that is either not purchased or has a preview.
        // Any other Issue type gets false.
        args.setPurchasedContent(issue instanceof ProductIssue
                && (!((ProductIssue) issue).isPurchased()
                || ((ProductIssue) issue).hasPreview()));
        args.withContent(content);
        args.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.storytelling_background));

        return fragmentFactory.createStorytellingFragment(args);
    }

    public List<Content> getPages() {
        return Collections.unmodifiableList(contents);
    }

    public Pair<StorytellingFragment, Integer> getCurrentPageFragment() {
        return currentFragmentPair;
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue, Index index) {
        this.issue = issue;

        List<Content> tmp = new ArrayList<>(index.getContents().size());
        // Dropping excluded entries means pager positions count only the remaining contents and
        // can differ from positions in the index.
        for (Content content : index.getContents()) {
            if (!content.isExcludeFromPaging()) {
                tmp.add(content);
            }
        }

        // The list is refilled in place because the field is final and getPages() hands out an
        // unmodifiable view of this same list, which therefore shows the new pages.
        contents.clear();
        contents.addAll(tmp);
        notifyDataSetChanged();
    }
}
