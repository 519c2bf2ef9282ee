/*
 * Provides list helpers that take the class's own Predicate and Mapper interfaces. Each
 * stream-based helper checks the SDK level at runtime and uses java.util.stream from API 24 (N) or
 * a plain loop on older devices. The limit variants stop early once enough results are collected,
 * the two-argument forms pass Long.MAX_VALUE as the limit, and collectMapped gathers mapped values
 * pushed by a Source subscription.
 */
package com.fenvaza.mallcomm.Helpers;

import android.os.Build;

import com.fenvaza.mallcomm.util.Source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.stream.Collectors;

public class CollectionUtils {

    /**
     * Declared here rather than as java.util.function.Predicate, which Android provides only from
     * API 24; stream paths adapt it with pred::get.
     */
    public interface Predicate<T> {
        boolean get(T item);
    }

    public interface Mapper<T,R> {
        R map(T obj);
    }

    public static <T>boolean anyMatches(List<T> ins,Predicate<T> pred){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ins.stream().anyMatch(pred::get);
        } else {
            for(int i=0;i<ins.size();i++)
                if(pred.get(ins.get(i)))
                    return true;
            return false;
        }
    }

    public static <T> List<T> filterList(List<T> ins, Predicate<T> pred) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ins.stream().filter(pred::get).collect(Collectors.toList());
        } else {
            List<T> res = new ArrayList<>();
            for(int i=0;i<ins.size();i++) {
                if(pred.get(ins.get(i)))
                    res.add(ins.get(i));
            }

            return res;
        }
    }

    /**
     * Filters first, maps only the kept items, and counts the limit on mapped results: for
     * [1,2,3,4], an even-number test and limit 1, only 2 is mapped and the result is [map(2)].
     */
    public static <T,R> List<R> mapFilterLimit(List<T> ins,long limit, Predicate<T> pred,Mapper<T,R> mapper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ins.stream().filter(pred::get).map(mapper::map).limit(limit).collect(Collectors.toList());
        } else {
            List<R> res = new ArrayList<>();

            for(int i=0;i<ins.size();i++) {
                if(res.size()>=limit)
                    break;

                T s = ins.get(i);
                if(pred.get(s)) {
                    R res1 = mapper.map(s);
                    if(res1!=null)
                        res.add(res1);
                }
            }

            return res;
        }
    }

    public static <T,R> List<R> mapFilter(List<T> ins, Predicate<T> pred,Mapper<T,R> mapper) {
        return mapFilterLimit(ins,Long.MAX_VALUE,pred,mapper);
    }

    /**
     * Returns null both when nothing matches (including an empty collection) and when the matching
     * element is itself null.
     */
    public static <T> T findFirst(Collection<T> ins,Predicate<T> predicate) {
        for(T v:ins) {
            if(predicate.get(v))
                return v;
        }

        return null;
    }

    /**
     * Checks each element of atts against items.contains, so the cost depends on the type of
     * items; an empty atts gives false.
     */
    public static <T> boolean containsAny(Collection<T> atts,Collection<T> items) {
        for(T s:atts) {
            if(items.contains(s))
                return true;
        }

        return false;
    }

    /**
     * Shuffles a copy, so the caller's collection keeps its order and each call may return a
     * different match, or null when none matches.
     */
    public static <T> T findRandom(Collection<T> lst, Predicate<T> predicate) {
        ArrayList<T> list = new ArrayList<>(lst);
        Collections.shuffle(list);
        return findFirst(list,predicate);
    }

    /**
     * Changes the list in place, so the list must support removal; an unmodifiable list throws
     * UnsupportedOperationException on either path.
     */
    public static <T> void removeMatching(List<T> list,Predicate<T> pred) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.removeIf(pred::get);
        } else {
            ListIterator<T> iter = list.listIterator();

            while(iter.hasNext()){
                if(pred.get(iter.next()))
                    iter.remove();
            }
        }
    }

    /**
     * The list is returned as soon as subscribe returns, and the lambda keeps a reference to it,
     * so values the source delivers later are still appended to that same list. Null mapped values
     * are dropped before cond is checked.
     */
    public static <T,R> List<R> collectMapped(
            final Source<T> source,
            final Mapper<T,R> mapper,
            final Predicate<R> cond
    ) {
        List<R> list = new ArrayList<>();
        source.subscribe(v -> {
            R n = mapper.map(v);
            if(n!=null&&cond.get(n))
                list.add(n);
        });
        return list;
    }

    /**
     * Maps before testing, so the mapper runs even on items whose result the predicate rejects,
     * but only up to the point where the limit is reached.
     */
    public static <T,R> List<R> mapThenFilterLimit(List<T> ins,long limit,Mapper<T,R> mapper, Predicate<R> pred) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return ins.stream().map(mapper::map).filter(pred::get).limit(limit).collect(Collectors.toList());
        } else {
            List<R> res = new ArrayList<>();

            for(int i=0;i<ins.size();i++) {
                if(res.size()>=limit)
                    break;

                R s = mapper.map(ins.get(i));

                if(s!=null&&pred.get(s))
                        res.add(s);
            }

            return res;
        }
    }

    public static <T,R> List<R> mapThenFilter(List<T> ins, Mapper<T,R> mapper, Predicate<R> pred) {
        return mapThenFilterLimit(ins,Long.MAX_VALUE,mapper,pred);
    }

    /**
     * max <= 0 means no limit. Otherwise the tail is cleared through the subList view in place,
     * e.g. size 5 and max 3 keeps the first three items.
     */
    public static <T> void truncate(List<T> list,int max) {
        if(max>0&&list.size()>max)
            list.subList(max, list.size()).clear();
    }
}
