/*
 * Wraps an already created message item view in an ItemViewHolder subclass, chosen by the same
 * integer view type that MessageItemViewFactory used. The nested holder classes add no fields or
 * behaviour beyond forwarding itemView to ItemViewHolder. The case chosen therefore changes only
 * the holder's runtime class. The adapter's bind step dispatches on the class of holder.itemView,
 * not on these holder classes. Types with no case here, such as 203, get a plain ItemViewHolder.
 */
package com.sankuai.xm.imui.session.adapter.recycleview;

import android.view.View;

import androidx.annotation.NonNull;

import com.sankuai.xm.imui.common.adapter.HeaderFooterRecyclerAdapter.ItemViewHolder;

public class MessageViewHolderFactory {

    /**
     * The view argument is never inspected, so the holder class follows viewType alone. The holder
     * names do not line up with MessageItemViewFactory's views for the same type. Type 101 gives
     * ShareViewHolder around a CallRecordsMsgItemView, and type 12 gives SharingViewHolder around
     * an EventMessageItemView.
     */
    public static ItemViewHolder create(View view, int viewType) {
        switch (viewType) {
            case 1:
                return new TextViewHolder(view);
            case 4:
                return new ImageViewHolder(view);
            case 0:
                return new AgentViewHolder(view);
            case 99:
                return new LoadingViewHolder(view);
            case 105:
                return new HintViewHolder(view);
            case 100:
                return new MusicViewHolder(view);
            case 101:
                return new ShareViewHolder(view);
            case 102:
                return new InteractViewHolder(view);
            case 18:
                return new ReservedViewHolder(view);
            case 104:
                return new PromotionViewHolder(view);
            case 200:
                return new BanbanHeaderViewHolder(view);
            case 201:
                return new BanbanImageViewHolder(view);
            case 202:
                return new UserSendImageViewHolder(view);
            case 106:
                return new ImagesViewHolder(view);
            case 12:
                return new SharingViewHolder(view);
            // Besides unknown integers, this branch also receives type 203, so its
            // DividerMsgItemView sits in a base ItemViewHolder.
            default:
                return new ItemViewHolder(view);

        }
    }

    /**
     * Each holder below only forwards itemView to the base constructor. Adding a new view type
     * needs a case here and a matching case in MessageItemViewFactory. Without both, the default
     * branch applies in whichever factory lacks it.
     */
    public static class TextViewHolder extends ItemViewHolder {
        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ImageViewHolder extends ItemViewHolder {
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class AgentViewHolder extends ItemViewHolder {
        public AgentViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class SharingViewHolder extends ItemViewHolder {
        public SharingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ImagesViewHolder extends ItemViewHolder {
        public ImagesViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class LoadingViewHolder extends ItemViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class HintViewHolder extends ItemViewHolder {
        public HintViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class MusicViewHolder extends ItemViewHolder {
        public MusicViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ShareViewHolder extends ItemViewHolder {
        public ShareViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class InteractViewHolder extends ItemViewHolder {
        public InteractViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    /**
     * Type 18 maps here, but MessageItemViewFactory has no case for 18. The view held for that
     * type is therefore an UnknownMsgItemView.
     */
    public static class ReservedViewHolder extends ItemViewHolder {
        public ReservedViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class PromotionViewHolder extends ItemViewHolder {
        public PromotionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class BanbanHeaderViewHolder extends ItemViewHolder {
        public BanbanHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class BanbanImageViewHolder extends ItemViewHolder {
        public BanbanImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class UserSendImageViewHolder extends ItemViewHolder {
        public UserSendImageViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
