/*
 * Gson target for a category listing. The "_embedded" JSON object goes into embedded and "_links"
 * goes into links, and each can be read and replaced through its getter and setter.
 */
package galrofen.de.broker.model.category;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import galrofen.de.broker.model.base.LinksSelf;

public class Categories {

	@SerializedName("_embedded")
	@Expose
	private Embedded embedded;

	@SerializedName("_links")
	@Expose
	private LinksSelf links;

	public Embedded getEmbedded() {
		return embedded;
	}

	public void setEmbedded(Embedded embedded) {
		this.embedded = embedded;
	}

	public LinksSelf getLinks() {
		return links;
	}

	public void setLinks(LinksSelf _links) {
		this.links = _links;
	}

}
