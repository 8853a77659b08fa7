/*
 * Both methods do nothing: abolishAllFrom has an empty body and hasURI answers false for every
 * URI.
 */
package jap;

import java.net.URI;

class KnowledgeBase
{

    void abolishAllFrom(URI uri)
    {
    }

    boolean hasURI(URI uri)
    {
        return false;
    }
}
