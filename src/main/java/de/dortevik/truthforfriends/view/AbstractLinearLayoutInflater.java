package de.dortevik.truthforfriends.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Inflates and fills a view template onto a linear layout
 * 
 * @param <EntityT>
 *            the type of the displayed entities
 */
public abstract class AbstractLinearLayoutInflater<EntityT> {
	
	/**
	 * Subclasses supply fillView and may narrow the clickable area; clicks reach the listener with
	 * the entity stored as the view tag.
	 */
	private LayoutInflater inflater;
	private int itemViewId;
	private EntityClickListener<EntityT> listener;
	private View.OnClickListener onClickListener;
	private Context context;
	private int maxEntities = Integer.MAX_VALUE;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            the context
	 * @param itemViewId
	 *            the layout resource id of the view that is used to display
	 *            an entity
	 * @param listener
	 *            callback for the click event of the views inflated by this
	 *            instance
	 */
	public AbstractLinearLayoutInflater(Context context, int itemViewId,
			EntityClickListener<EntityT> listener) {
		this.itemViewId = itemViewId;
		this.listener = listener;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// One listener instance is shared by all inflated views; it tells them apart only by their
		// tag.
		onClickListener = createOnClickListener();
	}
	
	/**
	 * Set the maximum number of entities that this adapter will inflate
	 * @param max
	 *            the maximum number of entities
	 */
	public void setMaxEntities(int max) {
		maxEntities = max;
	}

	/**
	 * Fills the view with data of the given entity
	 * 
	 * @param view
	 *            the view that is inflated by this instance
	 * @param entity
	 *            the entity to be displayed
	 * @return returns the filled view
	 */
	protected abstract View fillView(View view, EntityT entity);

	/**
	 * By default, the whole entry view acts as clickable object. If a subview
	 * should be used here, this method should be overridden.
	 * 
	 * @param v
	 *            the view that is inflated by this instance
	 * @return returns the clickable view
	 */
	protected View findClickableElement(View v) {
		return v;
	}

	/**
	 * Creates the onClick listener to be attached to the view that was returned
	 * by ::findClickableElement
	 * 
	 * @return the listener forwarding clicks to the entity click listener
	 */
	private View.OnClickListener createOnClickListener() {
		return new View.OnClickListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// The tag set in inflateEntities is the entity, so this cast holds as long as
				// nothing else overwrites the tag.
				EntityT entity = (EntityT) v.getTag();
				listener.onEntityClicked(entity, v);
			}
		};
	}

	/**
	 * @return the current context
	 */
	protected Context getContext() {
		return context;
	}

	/**
	 * Shows the passed in entities inside the passed in layout
	 * 
	 * @param entities
	 *            the entities to be displayed
	 * @param layout
	 *            the layout the entity views are added to
	 */
	public void inflateEntities(List<EntityT> entities, LinearLayout layout) {
		// Null or empty lists leave the layout untouched, including its visibility; existing
		// children are never removed, so repeated calls append.
		if (entities != null && !entities.isEmpty()) {
			layout.setVisibility(View.VISIBLE);
			// Stops at maxEntities, e.g. 10 entities with a max of 3 add only 3 views.
			for (int i = 0; i < entities.size() && i < maxEntities; ++i) {
				EntityT entity = entities.get(i);
				View entityView = inflater.inflate(itemViewId, null);
				fillView(entityView, entity);
				View clickableSubView = findClickableElement(entityView);
				clickableSubView.setOnClickListener(onClickListener);
				// The tag goes on the clickable view, which may be a subview, not on the entry
				// view itself.
				clickableSubView.setTag(entity);
				layout.addView(entityView);
			}
		}
	}

}
