package net.zalvotor;

/**
 * Decides for BeanElementFactory.filterOK whether a member of a bean becomes a child element.
 */
public interface BeanContentFilter {

    /**
     * Tells whether the filter matches a member.
     * @param beanClass class of the bean holding the member
     * @param memberName name of the member, '$' replaced by '_'
     * @param memberClass class of the member's value
     * @return true if the filter matches
     */
    boolean match(Class beanClass, String memberName, Class memberClass);
}
