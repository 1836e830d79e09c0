// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served by the registry):
// documents kept in memory by path, one store per database id. Writes are applied at once under one
// lock; snapshot listeners get their snapshots, in write order, on one delivery thread, never
// while the lock is held. Tasks are play-services-tasks Tasks, already complete.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.security.SecureRandom
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate

private typealias Data = Map<String, Any?>
private typealias Write = Pair<String, (Data?) -> Data?>

class FirebaseFirestore private constructor() {
    private val lock = Any()
    private val documents = TreeMap<String, Data>()
    private val registrations = mutableListOf<Registration<*>>()
    private val delivery = Executors.newSingleThreadExecutor { Thread(it, "firestore-listeners").apply { isDaemon = true } }

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun batch() = WriteBatch(this)

    internal fun <T> read(block: () -> T): T = synchronized(lock) { block() }

    /** The documents directly in a collection, ordered by id. Called under the lock. */
    internal fun documentsIn(collectionPath: String): List<Pair<String, Data>> =
        documents.subMap("$collectionPath/", "${collectionPath}0").toList()
            .filter { '/' !in it.first.substring(collectionPath.length + 1) }

    internal fun document(path: String): Data? = documents[path]

    /** Applies all writes or none; each maps a document's data (null: missing) to its new data. */
    internal fun <T> write(result: T, writes: List<Write>): Task<T> {
        try {
            synchronized(lock) {
                val changed = writes.map { (path, change) -> path to change(documents[path]) }
                changed.forEach { (path, data) -> if (data == null) documents.remove(path) else documents[path] = data }
                registrations.filter { r -> changed.any { r.path == it.first || r.path == it.first.substringBeforeLast('/') } }
                    .forEach { it.post() }
            }
        } catch (e: FirebaseFirestoreException) {
            return Tasks.forException(e)
        }
        return Tasks.forResult(result)
    }

    internal fun <T> listen(path: String, read: () -> T, listener: (T) -> Unit): ListenerRegistration =
        synchronized(lock) { Registration(path, read, listener).also { registrations += it; it.post() } }

    private inner class Registration<T>(val path: String, val read: () -> T, val listener: (T) -> Unit) : ListenerRegistration {
        @Volatile
        private var active = true

        /** Takes the snapshot now (under the lock) and hands it to the listener on the delivery thread. */
        fun post() {
            val snapshot = read()
            delivery.execute { if (active) listener(snapshot) }
        }

        override fun remove() {
            active = false
            synchronized(lock) { registrations.remove(this) }
        }
    }

    companion object {
        private val instances = ConcurrentHashMap<String, FirebaseFirestore>()

        @JvmStatic
        fun getInstance(database: String): FirebaseFirestore = instances.computeIfAbsent(database) { FirebaseFirestore() }
    }
}

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance("(default)")

class FirebaseFirestoreException(message: String) : FirebaseException(message)

interface ListenerRegistration {
    fun remove()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

object FieldValue {
    fun serverTimestamp(): FieldValue = this
}

class SetOptions private constructor() {
    companion object {
        @JvmStatic
        fun merge() = SetOptions()
    }
}

/** The data to store: server timestamps become the time of the write. */
private fun Data.resolved(): Data {
    val now = Timestamp.now()
    return mapValues { if (it.value === FieldValue) now else it.value }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList()
) {
    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to value))

    fun get(): Task<QuerySnapshot> = Tasks.forResult(db.read { snapshot() })

    internal fun snapshot() = QuerySnapshot(
        db.documentsIn(path).filter { (_, data) -> filters.all { data[it.first] == it.second } }
            .map { (docPath, data) -> DocumentSnapshot(DocumentReference(db, docPath), data) }
    )
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")

    fun add(data: Map<String, Any?>): Task<DocumentReference> {
        val id = (1..20).map { AUTO_ID_CHARS[random.nextInt(AUTO_ID_CHARS.length)] }.joinToString("")
        val reference = document(id)
        return db.write(reference, listOf(reference.path to { _ -> data.resolved() }))
    }

    private companion object {
        const val AUTO_ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        val random = SecureRandom()
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")

    fun set(data: Map<String, Any?>): Task<Void?> = db.write(null, listOf(path to { _ -> data.resolved() }))

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void?> =
        db.write(null, listOf(path to { old -> old.orEmpty() + data.resolved() }))

    fun update(data: Map<String, Any?>): Task<Void?> = db.write(null, listOf(updateOf(data)))

    fun delete(): Task<Void?> = db.write(null, listOf(path to { _ -> null }))

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
        db.listen(path, { DocumentSnapshot(this, db.document(path)) }) { listener.onEvent(it, null) }

    internal fun updateOf(data: Map<String, Any?>): Write = path to { old ->
        old?.plus(data.resolved()) ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path")
    }
}

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = mutableListOf<Write>()

    fun update(documentRef: DocumentReference, data: Map<String, Any?>) = apply { writes += documentRef.updateOf(data) }

    fun commit(): Task<Void?> = db.write(null, writes.toList())
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Data?) {
    val id: String get() = reference.id

    fun exists() = data != null

    fun get(field: String): Any? = data?.get(field)

    fun getString(field: String) = get(field) as String?

    fun getBoolean(field: String) = get(field) as Boolean?

    fun getTimestamp(field: String) = get(field) as Timestamp?
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    /** Builds each with the class's no-argument constructor, then sets its fields of the same names. */
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { doc ->
        clazz.getDeclaredConstructor().newInstance().also { obj ->
            for (field in clazz.declaredFields) {
                if (Modifier.isStatic(field.modifiers)) continue
                val value = if (field.isAnnotationPresent(DocumentId::class.java)) doc.id else doc.get(field.name) ?: continue
                field.isAccessible = true
                field.set(obj, value)
            }
        }
    }
}

fun Query.snapshots(): Flow<QuerySnapshot> = callbackFlow {
    val registration = db.listen(path, { snapshot() }) { trySend(it) }
    awaitClose { registration.remove() }
}.conflate()

/** The field that takes the document's id when a document is turned into an object. */
@Target(AnnotationTarget.FIELD)
annotation class DocumentId

/** Marks a field the server fills with its time; only read here, so it changes nothing. */
@Target(AnnotationTarget.FIELD)
annotation class ServerTimestamp

@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

/** Names a property's field; fields are matched by their own names here, so it changes nothing. */
@Target(AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FIELD)
annotation class PropertyName(val value: String)
