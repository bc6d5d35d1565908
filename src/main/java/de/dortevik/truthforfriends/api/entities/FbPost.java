package de.dortevik.truthforfriends.api.entities;

/**
 * Texts and links of one kind of Facebook post, as sent by the server. Headline and text template
 * are String.format templates.
 */
public class FbPost
{
    private String headline;
    private String linkUrl;
    private String imageUrl;
    private String textTemplate;
    private String caption;

    public enum Type
    {
        /**
         * Compared with the server's type names without regard to case; see fromName.
         */
        SHARE_QUESTION, INVITE, APP_REQUEST;

        /**
         * Matches the constant names regardless of case; null for an unknown name.
         */
        public static Type fromName(String name)
        {
            for(Type type : Type.values())
            {
                // A null name matches nothing, as equalsIgnoreCase(null) gives false.
                if(type.name().equalsIgnoreCase(name))
                {
                    return type;
                }
            }

            // Callers must handle null for any name that is not one of the three constants.
            return null;
        }
    }

    public String getHeadline()
    {
        return headline;
    }

    public void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public String getLinkUrl()
    {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getTextTemplate()
    {
        return textTemplate;
    }

    public void setTextTemplate(String textTemplate)
    {
        this.textTemplate = textTemplate;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }
}
