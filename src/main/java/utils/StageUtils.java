/*
 * Searches the widget model tree and the controller tree of a stage, and walks up the Android view
 * hierarchy. In the model tree, a stage's children are its scenes and a container's children are
 * its widgets. The id and alias searches go down through these children, while getSceneOf and
 * getSceneStack go up through parents and owning stages. Lookups return the first match or null.
 */
package utils;

import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.ContainerWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetEvent;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import scene.Scene;
import scene.SceneController;
import stage.Stage;

/**
 * Lookups in the widget model tree and in the controller tree of a stage.
 */
public final class StageUtils {

    private StageUtils() {
    }

    /**
     * Any widget that is neither a stage nor a container gets an empty list, which ends the
     * recursion of the searches below.
     */
    private static List<BaseWidget> childrenOf(BaseWidget widget) {
        List<BaseWidget> children = new ArrayList<>();
        if (widget instanceof Stage) {
            children.addAll(((Stage) widget).getScenes());
        } else if (widget instanceof ContainerWidget) {
            children.addAll(((ContainerWidget) widget).getWidgets());
        }
        return children;
    }

    /**
     * Depth-first, root before children, first child subtree first, so with duplicate ids the
     * earliest widget in that order wins; id must not be null since equals is called on it.
     */
    public static BaseWidget findWidgetById(BaseWidget root, String id) {
        if (id.equals(root.getId())) {
            return root;
        }
        for (BaseWidget child : childrenOf(root)) {
            BaseWidget found = findWidgetById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A widget whose alias is null never matches, because the comparison is
     * alias.equals(root.getAlias()).
     */
    public static BaseWidget findWidgetByAlias(BaseWidget root, String alias) {
        if (alias.equals(root.getAlias())) {
            return root;
        }
        for (BaseWidget child : childrenOf(root)) {
            BaseWidget found = findWidgetByAlias(child, alias);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * @return the nearest scene that holds the widget (the widget itself if it is a scene)
     */
    public static Scene getSceneOf(BaseWidget widget) {
        BaseWidget current = widget;
        // Returns null when the widget is null or no ancestor is a scene.
        while (current != null && !(current instanceof Scene)) {
            current = current.getParent();
        }
        return (Scene) current;
    }

    /**
     * @return the scenes from the outermost stage down to the given scene
     */
    public static Deque<Scene> getSceneStack(Scene scene) {
        Deque<Scene> stack = new ArrayDeque<>();
        Scene current = scene;
        // Each step pushes a scene, then moves to the scene holding its stage. Example: S2 in
        // stage T2, inside scene S1 of stage T1 (parent null), pushes S2, then S1, giving S1 at
        // the head.
        while (current != null) {
            stack.push(current);
            Stage stage = current.getStage();
            current = stage != null ? getSceneOf(stage.getParent()) : null;
        }
        return stack;
    }

    public static AbstractWidgetController<?, ?> findControllerById(AbstractWidgetController<?, ?> root, String id) {
        if (root == null) {
            return null;
        }
        // Same first-match, depth-first order; container children and stage scene controllers are
        // visited in their maps' iteration order.
        if (id.equals(root.getWidget().getId())) {
            return root;
        }
        if (root instanceof ContainerWidgetController) {
            for (AbstractWidgetController<?, ?> child : ((ContainerWidgetController<?, ?>) root).getChildren().values()) {
                AbstractWidgetController<?, ?> found = findControllerById(child, id);
                if (found != null) {
                    return found;
                }
            }
        } else if (root instanceof StageController) {
            for (SceneController child : ((StageController) root).getSceneControllers().values()) {
                AbstractWidgetController<?, ?> found = findControllerById(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return the scroll views that contain the view, innermost first
     */
    public static List<ZoomablePagingScrollView> getScrollViews(View view) {
        List<ZoomablePagingScrollView> scrollViews = new ArrayList<>();
        // The view itself is never included; the walk ends at the first parent that is not a
        // ViewGroup.
        Object parent = view != null ? view.getParent() : null;
        while (parent instanceof ViewGroup) {
            if (parent instanceof ZoomablePagingScrollView) {
                scrollViews.add((ZoomablePagingScrollView) parent);
            }
            parent = ((ViewGroup) parent).getParent();
        }
        return scrollViews;
    }

    /**
     * @return the stage controllers that are direct children of the scene
     */
    public static List<StageController> getChildStages(SceneController scene) {
        List<StageController> stages = new ArrayList<>();
        if (scene != null) {
            // Only direct children count; stages nested deeper inside containers are not
            // collected.
            for (AbstractWidgetController<?, ?> child : scene.getChildren().values()) {
                if (child instanceof StageController) {
                    stages.add((StageController) child);
                }
            }
        }
        return stages;
    }

    public static WidgetEvent getEvent(BaseWidget widget, String id) {
        for (WidgetEvent event : widget.getEvents()) {
            if (id.equals(event.getId())) {
                return event;
            }
        }
        return null;
    }
}
