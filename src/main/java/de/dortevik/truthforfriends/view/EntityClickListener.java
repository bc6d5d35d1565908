package de.dortevik.truthforfriends.view;

import android.view.View;

/**
 * Interface that should be implemented in order to receive click events of
 * items displayed by AbstractLinearLayoutInflater
 * 
 */
public interface EntityClickListener<T> {

	/**
	 * Called when an item of AbstractLinearLayoutInflater was clicked.
	 * 
	 * The 'tag' property of the 'sender' view contains the entity data.
	 * 
	 * @param entity
	 *            the data of the clicked entity
	 * @param sender
	 *            the view that was clicked
	 */
	public void onEntityClicked(T entity, View sender);
}
