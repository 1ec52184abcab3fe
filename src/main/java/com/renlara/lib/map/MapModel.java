/*
 * Stores a map's vertices and edges in two HashMaps keyed by getName(), so names are unique within
 * each kind. add and remove return true only when the stored collection changed; null arguments
 * return false.
 */
package com.renlara.lib.map;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class MapModel {
    
    /**
     * Keyed by vertex name. A different object with an already used name is refused by add, and
     * remove drops whatever is stored under the given object's name.
     */
    protected HashMap allVertices;
    protected HashMap allEdges;
    
    /**
     * Creates a new instance of MapModel
     */
    public MapModel(String str) {
        allVertices = new HashMap();
        allEdges = new HashMap();
    }
    
    public boolean add(Vertex vertex) {
        boolean rv = false;
        if(vertex != null &&
                !allVertices.containsKey(vertex.getName())) {
            allVertices.put(vertex.getName(), vertex);
            rv = true;
        }
        return rv;
    }
    
    public boolean remove(Vertex vertex) {
        boolean rv = false;
        if(vertex != null &&
                allVertices.containsKey(vertex.getName())) {
            // Edges that refer to the removed vertex are kept in allEdges.
            allVertices.remove(vertex.getName());
            rv = true;
        }
        return rv;
    }
    
    public boolean add(Edge edge) {
        boolean rv = false;
        if(edge != null &&
                !allEdges.containsKey(edge.getName())) {
            allEdges.put(edge.getName(), edge);
            rv = true;
        }
        return rv;
    }
    
    public boolean remove(Edge edge) {
        boolean rv = false;
        if(edge != null &&
                allEdges.containsKey(edge.getName())) {
            allEdges.remove(edge.getName());
            rv = true;
        }
        return rv;
    }
    
    public void clear() {
        allVertices.clear();
        allEdges.clear();
    }
    
    public Collection enumerateVertices() {
        // HashMap.values() is a live view in no set order, so later add, remove or clear calls
        // show up in it.
        return allVertices.values();
    }
    
    public Collection enumerateEdges() {
        return allEdges.values();
    }
    
    public int getNumVertices() {
        return allVertices.size();
    }
    
    public int getNumEdges() {
        return allEdges.size();
    }
    
    /**
     * Scans every edge and compares vertices by reference in either direction. For example, an
     * edge A→B makes areNeighbors(B, A) true; areNeighbors(A, A) is true only if an edge runs from
     * A to A.
     */
    public boolean areNeighbors(Vertex v1, Vertex v2) {
        boolean found = false;
        Collection edges = enumerateEdges();
        Iterator iter = edges.iterator();
        while (iter.hasNext()) {
            Edge curEdge = (Edge)iter.next() ;
            Vertex from = curEdge.getFromVertex();
            Vertex to = curEdge.getToVertex();
            
            // If the vertices match, we're done
            if((v1 == from && v2 == to) ||
                    (v1 == to && v2 == from)) {
                found = true;
                break;
            }
        }        
        return found;
    }
}
